// A small working replacement for the app's backend (the /urlshare/ service behind api.example,
// api-host.example and imageservice.example): users, images, messages and music kept in memory.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer implements HttpHandler {

    static final String IMAGE_BASE = "https://imageservice.example/urlshare/images/";
    static final String MUSIC_BASE = "https://api.example/urlshare/music/";

    static class User {
        String name, number, email, password, gcmId, image;
    }

    private final List<User> users = new ArrayList<User>();
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private final Map<String, byte[]> music = new LinkedHashMap<String, byte[]>();
    private final List<String> recoveryRequests = new ArrayList<String>();
    private final Map<String, List<Map<String, String>>> messages = new HashMap<String, List<Map<String, String>>>();
    private int imageCount;
    private HttpServer server;
    private ExecutorService executor;
    private volatile boolean slowMusic;

    /** HTTPS on 127.0.0.1:port with the PKCS12 keystore's key (port 0 picks a free port). */
    public static BackendServer start(int port, Path keystore, char[] password) throws IOException {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            InputStream in = Files.newInputStream(keystore);
            try {
                ks.load(in, password);
            } finally {
                in.close();
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            return new BackendServer().run(https);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Plain HTTP on 127.0.0.1:port (port 0 picks a free port). */
    public static BackendServer startHttp(int port) throws IOException {
        return new BackendServer().run(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
    }

    /** Starts it on 443: args = keystore path [password]. */
    public static void main(String[] args) throws IOException {
        char[] password = (args.length > 1 ? args[1] : "changeit").toCharArray();
        BackendServer s = start(443, Paths.get(args[0]), password);
        System.out.println("backend listening on https://127.0.0.1:" + s.port() + "/urlshare/");
    }

    private BackendServer run(HttpServer http) {
        music.put("river song.mp3", silentMp3(720));
        music.put("river bank blues.mp3", silentMp3(240));
        music.put("morning tone.wav", toneWav(2));
        server = http;
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/urlshare/", this);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Adds a user as registration does; false when the number is already taken. */
    public synchronized boolean addUser(String name, String number, String email, String password, String gcmId) {
        return register(name, number, email, password, gcmId) != null;
    }

    /** Gives the user a picture as an upload does; the profile keys the upload returns, or null. */
    public synchronized Map<String, Object> setImage(String number, byte[] jpeg) {
        User u = byNumber(number);
        if (u == null || !storeImage(u, Base64.getEncoder().encodeToString(jpeg))) {
            return null;
        }
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        profile(r, u, true);
        return r;
    }

    /**
     * While on, the music files asked for are sent slowly, 4 KB every 50 ms, as over a slow
     * network: a download stays running for a few seconds.
     */
    public void slowMusic(boolean on) {
        slowMusic = on;
    }

    private static void sendSlowly(HttpExchange ex) {
        ex.setStreams(null, new java.io.FilterOutputStream(ex.getResponseBody()) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                for (int i = 0; i < len; i += 4096) {
                    out.write(b, off + i, Math.min(4096, len - i));
                    out.flush();
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
            }
        });
    }

    public synchronized String gcmIdOf(String number) {
        User u = byNumber(number);
        return u == null ? null : u.gcmId;
    }

    public synchronized List<String> recoveryRequests() {
        return new ArrayList<String>(recoveryRequests);
    }

    public synchronized List<Map<String, String>> messagesFor(String gcmId) {
        List<Map<String, String>> list = messages.get(gcmId);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String endpoint = path.substring("/urlshare/".length());
            if (endpoint.startsWith("images/")) {
                byte[] bytes;
                synchronized (this) {
                    bytes = images.get(endpoint.substring("images/".length()));
                }
                serve(ex, bytes, "image/jpeg", null);
            } else if (endpoint.startsWith("music/")) {
                String name = endpoint.substring("music/".length());
                if (slowMusic) {
                    sendSlowly(ex);
                }
                serve(ex, music.get(name), name.endsWith(".wav") ? "audio/wav" : "audio/mpeg", name);
            } else if (endpoint.equals("mobmusicsearch.php")) {
                ex.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
                answer(ex, musicSearch(form(ex.getRequestURI().getRawQuery()).get("q")));
            } else if (endpoint.equals("mobsendnotification.php")) {
                answer(ex, sendNotification(new String(readBody(ex), StandardCharsets.UTF_8)));
            } else if (endpoint.endsWith(".php") && "POST".equals(ex.getRequestMethod())) {
                Map<String, String> p = form(new String(readBody(ex), StandardCharsets.UTF_8));
                Map<String, Object> reply = post(endpoint, p);
                if (reply == null) {
                    send(ex, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
                } else {
                    answer(ex, reply);
                }
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    private synchronized Map<String, Object> post(String endpoint, Map<String, String> p) {
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        if (endpoint.equals("mobenregisterimg.php")) {
            User u = register(p.get("name"), p.get("number"), p.get("email"), p.get("password"), p.get("gcmId"));
            if (u != null && p.get("image") != null) {
                storeImage(u, p.get("image"));
            }
            r.put("result", String.valueOf(u != null));
            profile(r, u, true);
        } else if (endpoint.equals("mobusermob.php")) {
            User u = byNumber(p.get("number"));
            String file = p.get("file_gcmId");
            if (u == null || !u.password.equals(p.get("password"))) {
                r.put("result", "true");
                r.put("gcmId", "false");
                u = null;
            } else if (file != null && !file.equals("NO FILE FOUND") && file.equals(u.gcmId)) {
                r.put("result", "true");
                r.put("gcmId", "true");
            } else {
                r.put("result", "false");
                r.put("gcmId", "false");
            }
            profile(r, u, false);
        } else if (endpoint.equals("mobusergcmreplace.php")) {
            User u = byNumber(p.get("number"));
            String id = p.get("gcmIdLogin");
            boolean ok = u != null && u.password.equals(p.get("password")) && id != null && !id.isEmpty();
            if (ok) {
                u.gcmId = id;
            }
            r.put("result", String.valueOf(ok));
            r.put("gcmIdUpdation", String.valueOf(ok));
            profile(r, ok ? u : null, false);
        } else if (endpoint.equals("mobenimagesend.php")) {
            User u = byNumber(p.get("number"));
            boolean ok = u != null && storeImage(u, p.get("image"));
            r.put("result", String.valueOf(ok));
            r.put("imgstatus", String.valueOf(ok));
            if (ok) {
                // Keys only on success: MainActivity stores whatever comes back without checking result.
                if (p.get("name") != null && !p.get("name").trim().isEmpty()) {
                    u.name = p.get("name").trim();
                }
                profile(r, u, true);
            }
        } else if (endpoint.equals("mobforgotpassword.php")) {
            String email = p.get("email") == null ? "" : p.get("email").trim();
            boolean known = false;
            for (User u : users) {
                known |= u.email != null && u.email.equalsIgnoreCase(email);
            }
            if (known) {
                recoveryRequests.add(email);
            }
            r.put("result", String.valueOf(known));
        } else if (endpoint.equals("mobcontactsfetch.php")) {
            List<Object> found = new ArrayList<Object>();
            String numbers = p.get("numbers") == null ? "" : p.get("numbers");
            for (String sent : numbers.split(",")) {
                User u = byContactNumber(sent);
                if (u != null) {
                    Map<String, Object> c = new LinkedHashMap<String, Object>();
                    c.put("number", sent.trim());
                    c.put("gcmId", u.gcmId);
                    c.put("imgpath", u.image == null ? "" : IMAGE_BASE + u.image + "_thumb.jpg");
                    found.add(c);
                }
            }
            r.put("contacts", found);
        } else {
            return null;
        }
        return r;
    }

    private User register(String name, String number, String email, String password, String gcmId) {
        if (digits(number).isEmpty() || password == null || password.isEmpty() || byNumber(number) != null) {
            return null;
        }
        User u = new User();
        u.name = name == null ? "" : name;
        u.number = number;
        u.email = email;
        u.password = password;
        u.gcmId = gcmId;
        users.add(u);
        return u;
    }

    /** The profile keys; empty values (and imgstatus "false") when there is no user or image. */
    private void profile(Map<String, Object> r, User u, boolean withNumber) {
        boolean img = u != null && u.image != null;
        r.put("imgstatus", String.valueOf(img));
        r.put("imgpath", img ? IMAGE_BASE + u.image + ".jpg" : "");
        r.put("name", u == null ? "" : u.name);
        if (withNumber) {
            r.put("phnumber", u == null ? "" : u.number);
        }
        r.put("imgpathThumb", img ? IMAGE_BASE + u.image + "_thumb.jpg" : "");
        r.put("imgpathThumbNot", img ? IMAGE_BASE + u.image + "_thumbnot.jpg" : "");
    }

    /** Decodes the Base64 JPEG and keeps it (and its thumbs, the same bytes) under a new id. */
    private boolean storeImage(User u, String base64) {
        byte[] jpeg;
        try {
            jpeg = Base64.getMimeDecoder().decode(base64 == null ? "" : base64);
        } catch (IllegalArgumentException e) {
            return false;
        }
        if (jpeg.length < 3 || (jpeg[0] & 0xff) != 0xff || (jpeg[1] & 0xff) != 0xd8) {
            return false;
        }
        String id = String.valueOf(++imageCount);
        images.put(id + ".jpg", jpeg);
        images.put(id + "_thumb.jpg", jpeg);
        images.put(id + "_thumbnot.jpg", jpeg);
        u.image = id;
        return true;
    }

    private User byNumber(String number) {
        String d = digits(number);
        for (User u : users) {
            if (!d.isEmpty() && digits(u.number).equals(d)) {
                return u;
            }
        }
        return null;
    }

    /** Address-book numbers may lack or carry the country code: one's digits end with the other's. */
    private User byContactNumber(String sent) {
        String d = digits(sent);
        for (User u : users) {
            String ud = digits(u.number);
            if (Math.min(d.length(), ud.length()) >= 7 && (d.endsWith(ud) || ud.endsWith(d))) {
                return u;
            }
        }
        return null;
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    @SuppressWarnings("unchecked")
    private synchronized Map<String, Object> sendNotification(String body) {
        int success = 0, failure = 0;
        try {
            Map<String, Object> json = (Map<String, Object>) Json.parse(body);
            Map<String, Object> data = (Map<String, Object>) json.get("data");
            for (Object id : (List<Object>) json.get("registration_ids")) {
                boolean known = false;
                for (User u : users) {
                    known |= u.gcmId != null && u.gcmId.equals(id);
                }
                if (!known || data == null) {
                    failure++;
                    continue;
                }
                Map<String, String> m = new LinkedHashMap<String, String>();
                for (String key : new String[] {"message", "sender", "device"}) {
                    m.put(key, data.get(key) == null ? null : String.valueOf(data.get(key)));
                }
                List<Map<String, String>> list = messages.get(id);
                if (list == null) {
                    list = new ArrayList<Map<String, String>>();
                    messages.put((String) id, list);
                }
                list.add(m);
                success++;
            }
        } catch (RuntimeException e) {
            failure = Math.max(failure, 1);
        }
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("success", success);
        r.put("failure", failure);
        return r;
    }

    private Map<String, Object> musicSearch(String q) {
        String query = q == null ? "" : q.trim().toLowerCase(Locale.ROOT);
        List<Object> results = new ArrayList<Object>();
        for (Map.Entry<String, byte[]> e : music.entrySet()) {
            String name = e.getKey();
            if (name.toLowerCase(Locale.ROOT).contains(query)) {
                Map<String, Object> item = new LinkedHashMap<String, Object>();
                item.put("url", MUSIC_BASE + encode(name).replace("+", "%20"));
                item.put("filename", name);
                item.put("size", String.valueOf(e.getValue().length));
                item.put("format", name.substring(name.lastIndexOf('.') + 1));
                results.add(item);
            }
        }
        Map<String, Object> r = new LinkedHashMap<String, Object>();
        r.put("results", results);
        return r;
    }

    /** Sends the bytes, or the part a "Range: bytes=a-b" asks for (206), or 404 / 416. */
    private static void serve(HttpExchange ex, byte[] bytes, String type, String fileName) throws IOException {
        if (bytes == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        if (fileName != null) {
            ex.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + fileName + "\"");
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range == null || !range.startsWith("bytes=") || range.contains(",")) {
            send(ex, 200, type, bytes);
            return;
        }
        String[] ab = range.substring("bytes=".length()).trim().split("-", -1);
        long len = bytes.length, from, to;
        try {
            if (ab[0].isEmpty()) {
                from = Math.max(0, len - Long.parseLong(ab[1]));
                to = len - 1;
            } else {
                from = Long.parseLong(ab[0]);
                to = ab[1].isEmpty() ? len - 1 : Math.min(Long.parseLong(ab[1]), len - 1);
            }
        } catch (RuntimeException e) {
            // An unreadable Range is ignored, as HTTP allows.
            send(ex, 200, type, bytes);
            return;
        }
        if (from >= len || from > to) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
            send(ex, 416, type, new byte[0]);
            return;
        }
        byte[] part = new byte[(int) (to - from + 1)];
        System.arraycopy(bytes, (int) from, part, 0, part.length);
        ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + len);
        send(ex, 206, type, part);
    }

    private static void answer(HttpExchange ex, Map<String, Object> json) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", Json.write(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        if ("HEAD".equals(ex.getRequestMethod())) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Parses application/x-www-form-urlencoded text (also a raw query string). */
    private static Map<String, String> form(String text) {
        Map<String, String> map = new HashMap<String, String>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    /** MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz) with empty side info: valid audio of silence. */
    private static byte[] silentMp3(int frames) {
        byte[] out = new byte[frames * 417];
        for (int f = 0; f < frames; f++) {
            out[f * 417] = (byte) 0xff;
            out[f * 417 + 1] = (byte) 0xfb;
            out[f * 417 + 2] = (byte) 0x90;
            out[f * 417 + 3] = (byte) 0x64;
        }
        return out;
    }

    /** A 440 Hz tone as 8 kHz 16-bit mono PCM in a WAV container. */
    private static byte[] toneWav(int seconds) {
        int samples = 8000 * seconds, dataLen = samples * 2;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + dataLen).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLen).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLen);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (Math.sin(2 * Math.PI * 440 * i / 8000.0) * 8000));
        }
        return b.array();
    }
}
