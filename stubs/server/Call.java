// Part of the API server stand-in (see ApiServer): one request, its form fields and its member.
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

class Call {
    /** Thrown where a path needs a signed-in member and the request has none: the answer is 403. */
    static class Forbidden extends Exception {
    }

    final HttpExchange exchange;
    /** The path after /public/api/ (or /public/), e.g. "user/me". */
    final String path;
    /** The query's and the form body's fields; for a multipart body, its text fields. */
    final Map<String, String> form = new HashMap<>();
    /** The files of a multipart body, by field name. */
    final Map<String, byte[]> files = new HashMap<>();
    JSONObject me;
    int status = 200;
    /** An answer that is not JSON (an image), or null. */
    byte[] raw;

    Call(HttpExchange ex) throws IOException {
        exchange = ex;
        path = ex.getRequestURI().getPath().replaceFirst("^/public/(api/)?", "");
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(buf);
        }
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) readMultipart(buf.toByteArray(), type.substring(type.indexOf("boundary=") + 9));
        else readForm(buf.toString(StandardCharsets.UTF_8));
        readForm(ex.getRequestURI().getRawQuery());
    }

    /** The signed-in member. */
    JSONObject member() throws Forbidden {
        if (me == null) throw new Forbidden();
        return me;
    }

    String get(String field) {
        return form.get(field);
    }

    private void readForm(String text) {
        if (text == null) return;
        for (String part : text.split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private void readMultipart(byte[] body, String boundary) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int head = part.indexOf("\r\n\r\n");
            if (head < 0) continue;
            String headers = part.substring(0, head);
            String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
            int n = headers.indexOf("name=\"");
            if (n < 0) continue;
            String name = headers.substring(n + 6, headers.indexOf('"', n + 6));
            if (headers.contains("filename=")) files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
            else form.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
    }
}
