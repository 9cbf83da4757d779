/*
 * Serves files over HTTP through NanoHTTPD. serve() answers GET "/" with an HTML listing of the
 * download folder, and a GET for a path naming an existing file with that file's bytes; every
 * other request gets 404. listing() writes each link as the file's absolute path, the same path
 * serve() then opens, and serveFile honours a single byte range so players can seek.
 */
package com.telnolin.android.gdm.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.telnolin.android.gdm.application.GDMApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

import fi.iki.elonen.NanoHTTPD;

/**
 * Small HTTP server for the local network, started as soon as it is built. A GET on an absolute
 * file path returns that file (a Range request gets the requested part, for streaming), and "/"
 * lists the download folder with links to its files.
 */
public class HttpServer extends NanoHTTPD {

    public HttpServer(int port) throws IOException {
        super(port);
        // Starts listening here; if the port cannot be bound, the IOException leaves the
        // constructor and no server is built.
        start();
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        if (Method.GET.equals(session.getMethod())) {
            if ("/".equals(uri)) {
                return newFixedLengthResponse(Response.Status.OK, MIME_HTML, listing());
            }
            // The request path is used directly as a file-system path, so "/sdcard/GDM/a.mp3" maps
            // to that file.
            File file = new File(uri);
            if (file.isFile()) {
                try {
                    // NanoHTTPD stores header names in lower case, hence "range".
                    return serveFile(file, session.getHeaders().get("range"));
                } catch (IOException e) {
                    // A file that cannot be opened falls through to the 404 below.
                    e.printStackTrace();
                }
            }
        }
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
    }

    /**
     * The whole file, or for "bytes=start-end", "bytes=start-" and "bytes=-count" that part with
     * 206 and Content-Range. A start past the end gives 416.
     */
    private Response serveFile(File file, String range) throws IOException {
        String mime = getMimeTypeForFile(file.getName());
        long length = file.length();
        long start = 0;
        // end is inclusive; an empty file gives end = -1.
        long end = length - 1;
        boolean partial = false;
        if (range != null && range.startsWith("bytes=")) {
            String spec = range.substring("bytes=".length());
            // For a multi-range header, only the first range is served.
            int comma = spec.indexOf(',');
            if (comma >= 0) {
                spec = spec.substring(0, comma);
            }
            int dash = spec.indexOf('-');
            try {
                if (dash == 0) {
                    // Suffix form: for a 1000-byte file, "bytes=-100" gives start 900 and end 999.
                    start = Math.max(0, length - Long.parseLong(spec.substring(1).trim()));
                } else if (dash > 0) {
                    start = Long.parseLong(spec.substring(0, dash).trim());
                    String last = spec.substring(dash + 1).trim();
                    if (!last.isEmpty()) {
                        // Clamped to the last byte: "bytes=200-5000" on 1000 bytes gives 200–999.
                        end = Math.min(end, Long.parseLong(last));
                    }
                }
                // A spec without a dash is not a range, so the whole file is sent.
                partial = dash >= 0;
            } catch (NumberFormatException e) {
                // Unparsable numbers, such as "bytes=-", fall back to the whole file with 200.
                partial = false;
                start = 0;
                end = length - 1;
            }
        }
        // 416 cases: "bytes=1000-" on 1000 bytes, or "bytes=500-100".
        if (partial && (start >= length || start > end)) {
            Response response = newFixedLengthResponse(Response.Status.RANGE_NOT_SATISFIABLE, MIME_PLAINTEXT, "");
            response.addHeader("Content-Range", "bytes */" + length);
            return response;
        }
        InputStream in = new FileInputStream(file);
        long skipped = 0;
        // skip may move fewer bytes than asked, so it repeats until start is reached or skip makes
        // no progress.
        while (skipped < start) {
            long n = in.skip(start - skipped);
            if (n <= 0) {
                break;
            }
            skipped += n;
        }
        Response response;
        if (partial) {
            // Both ends are inclusive, so 900–999 sends 100 bytes.
            response = newFixedLengthResponse(Response.Status.PARTIAL_CONTENT, mime, in, end - start + 1);
            response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + length);
        } else {
            response = newFixedLengthResponse(Response.Status.OK, mime, in, length);
        }
        // Tells clients that range requests are accepted.
        response.addHeader("Accept-Ranges", "bytes");
        return response;
    }

    /**
     * The download folder is the "fold" preference, or StorageUtils.FILE_ROOT when none is stored.
     */
    private String listing() {
        SharedPreferences preferences = GDMApplication._appContext.getSharedPreferences("foldername", Context.MODE_PRIVATE);
        // Read on every request, so a newly chosen folder shows up without a restart.
        File folder = new File(preferences.getString("fold", StorageUtils.FILE_ROOT));
        StringBuilder html = new StringBuilder();
        html.append("<html><head><meta charset=\"utf-8\"><title>G-DM</title></head><body><h3>")
                .append(escape(folder.getAbsolutePath())).append("</h3><ul>");
        File[] files = folder.listFiles();
        if (files != null) {
            // File sorts by path name, so entries appear in name order.
            Arrays.sort(files);
            for (File f : files) {
                // Subfolders are left out.
                if (f.isFile()) {
                    html.append("<li><a href=\"").append(href(f.getAbsolutePath())).append("\">")
                            .append(escape(f.getName())).append("</a> (").append(f.length()).append(" bytes)</li>");
                }
            }
        }
        html.append("</ul></body></html>");
        return html.toString();
    }

    /**
     * Percent-encodes each path segment; the server decodes the request path before serve().
     */
    private static String href(String path) {
        StringBuilder sb = new StringBuilder();
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            try {
                // URLEncoder turns spaces into "+", which paths don't decode as spaces, so "my
                // song.mp3" becomes "my%20song.mp3".
                sb.append('/').append(URLEncoder.encode(segment, "UTF-8").replace("+", "%20"));
            } catch (UnsupportedEncodingException e) {
                sb.append('/').append(segment);
            }
        }
        return sb.toString();
    }

    private static String escape(String text) {
        // "&" is replaced first so the entities added afterwards are not escaped again.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
