// Part of the small working replacement for the app's backend: the little JSON it writes and reads.
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Json {

    private Json() {
    }

    /** Writes a String, Number, Boolean, null, Map or List as JSON text. */
    static String write(Object value) {
        StringBuilder sb = new StringBuilder();
        write(value, sb);
        return sb.toString();
    }

    private static void write(Object value, StringBuilder sb) {
        if (value == null) {
            sb.append("null");
        } else if (value instanceof Number || value instanceof Boolean) {
            sb.append(value);
        } else if (value instanceof Map) {
            sb.append('{');
            boolean first = true;
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(String.valueOf(e.getKey()), sb);
                sb.append(':');
                write(e.getValue(), sb);
            }
            sb.append('}');
        } else if (value instanceof List) {
            sb.append('[');
            boolean first = true;
            for (Object o : (List<?>) value) {
                if (!first) {
                    sb.append(',');
                }
                first = false;
                write(o, sb);
            }
            sb.append(']');
        } else {
            String s = value.toString();
            sb.append('"');
            for (int i = 0; i < s.length(); i++) {
                char c = s.charAt(i);
                if (c == '"' || c == '\\') {
                    sb.append('\\').append(c);
                } else if (c < 0x20) {
                    sb.append(String.format("\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            sb.append('"');
        }
    }

    /** Reads JSON text into Maps, Lists, Strings, Doubles, Booleans and nulls. */
    static Object parse(String text) {
        int[] pos = {0};
        Object value = read(text, pos);
        skipSpace(text, pos);
        if (pos[0] != text.length()) {
            throw new IllegalArgumentException("trailing text at " + pos[0]);
        }
        return value;
    }

    private static void skipSpace(String s, int[] pos) {
        while (pos[0] < s.length() && Character.isWhitespace(s.charAt(pos[0]))) {
            pos[0]++;
        }
    }

    private static Object read(String s, int[] pos) {
        skipSpace(s, pos);
        if (pos[0] >= s.length()) {
            throw new IllegalArgumentException("unexpected end");
        }
        char c = s.charAt(pos[0]);
        if (c == '{') {
            Map<String, Object> map = new LinkedHashMap<String, Object>();
            pos[0]++;
            skipSpace(s, pos);
            if (s.charAt(pos[0]) == '}') {
                pos[0]++;
                return map;
            }
            while (true) {
                skipSpace(s, pos);
                String key = (String) read(s, pos);
                skipSpace(s, pos);
                expect(s, pos, ':');
                map.put(key, read(s, pos));
                skipSpace(s, pos);
                if (s.charAt(pos[0]) == '}') {
                    pos[0]++;
                    return map;
                }
                expect(s, pos, ',');
            }
        }
        if (c == '[') {
            List<Object> list = new ArrayList<Object>();
            pos[0]++;
            skipSpace(s, pos);
            if (s.charAt(pos[0]) == ']') {
                pos[0]++;
                return list;
            }
            while (true) {
                list.add(read(s, pos));
                skipSpace(s, pos);
                if (s.charAt(pos[0]) == ']') {
                    pos[0]++;
                    return list;
                }
                expect(s, pos, ',');
            }
        }
        if (c == '"') {
            StringBuilder sb = new StringBuilder();
            pos[0]++;
            while (true) {
                char ch = s.charAt(pos[0]++);
                if (ch == '"') {
                    return sb.toString();
                }
                if (ch == '\\') {
                    char esc = s.charAt(pos[0]++);
                    switch (esc) {
                        case 'n': sb.append('\n'); break;
                        case 't': sb.append('\t'); break;
                        case 'r': sb.append('\r'); break;
                        case 'b': sb.append('\b'); break;
                        case 'f': sb.append('\f'); break;
                        case 'u':
                            sb.append((char) Integer.parseInt(s.substring(pos[0], pos[0] + 4), 16));
                            pos[0] += 4;
                            break;
                        default: sb.append(esc);
                    }
                } else {
                    sb.append(ch);
                }
            }
        }
        if (s.startsWith("true", pos[0])) {
            pos[0] += 4;
            return Boolean.TRUE;
        }
        if (s.startsWith("false", pos[0])) {
            pos[0] += 5;
            return Boolean.FALSE;
        }
        if (s.startsWith("null", pos[0])) {
            pos[0] += 4;
            return null;
        }
        int start = pos[0];
        while (pos[0] < s.length() && "+-0123456789.eE".indexOf(s.charAt(pos[0])) >= 0) {
            pos[0]++;
        }
        if (start == pos[0]) {
            throw new IllegalArgumentException("unexpected '" + c + "' at " + start);
        }
        return Double.valueOf(s.substring(start, pos[0]));
    }

    private static void expect(String s, int[] pos, char c) {
        if (s.charAt(pos[0]++) != c) {
            throw new IllegalArgumentException("expected '" + c + "' at " + (pos[0] - 1));
        }
    }
}
