// Stand-in for the app's web API, which cannot be reached here: a small working server on a free
// loopback port. It answers the paths that the app calls, whatever the host, from the state that it
// loads from api-data.json beside it (members, tokens, settings) and keeps while it runs; each
// answer is computed from that state and the request.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ApiServer {
    private final HttpServer http;
    private final JSONObject data;
    private final Map<String, JSONObject> tokens = new HashMap<>();
    private final Set<String> expired = new HashSet<>();

    private ApiServer(HttpServer http, JSONObject data) {
        this.http = http;
        this.data = data;
    }

    public static ApiServer start() throws IOException, JSONException {
        String text = new String(Files.readAllBytes(Paths.get("stubs/server/api-data.json")), StandardCharsets.UTF_8);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ApiServer server = new ApiServer(http, new JSONObject(text));
        http.createContext("/", server::handle);
        http.start();
        return server;
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The server's state, for a run or test that sets the scene (a new version, a banned member). */
    public JSONObject data() {
        return data;
    }

    /** A session for a member, as a successful sign-in makes one. */
    public synchronized String signIn(String userName) throws JSONException {
        JSONObject member = findMember(userName);
        String token = "h." + UUID.randomUUID().toString().replace("-", "") + ".s";
        tokens.put(token, member);
        return token;
    }

    /** Ends a session as time would: later requests with the token are answered "expired". */
    public synchronized void expire(String token) {
        expired.add(token);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        JSONObject out = new JSONObject();
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/public/(api/)?", "");
            Map<String, String> form = parseForm(ex);
            String token = ex.getRequestHeaders().getFirst("Token");
            JSONObject me = expired.contains(token) ? null : tokens.get(token);
            switch (path) {
                case "mobile-version/check-require-version": {
                    JSONObject version = data.getJSONObject("version");
                    out.put("version", Math.max(version.getInt("latest"), Integer.parseInt(form.get("version"))));
                    out.put("required", version.getInt("latest") > Integer.parseInt(form.get("version")) ? version.getInt("required") : 0);
                    break;
                }
                case "user/login": {
                    JSONObject member = findMember(form.get("username"));
                    if (member == null || !member.getString("password").equals(form.get("password"))) {
                        out.put("error", true).put("message", data.getJSONObject("messages").getString("wrongLogin"));
                    } else {
                        ex.getResponseHeaders().add("Token", signIn(member.getString("UserName")));
                        out.put("error", false).put("logined", true).put("userid", member.getString("UserID"));
                        for (String key : new String[]{"UserName", "DateReqUpdateInfo", "isValidatedEmail", "isHavePhoneNumber"})
                            out.put(key, member.get(key));
                    }
                    break;
                }
                default:
                    if (path.startsWith("register/active/")) {
                        String[] parts = path.split("/");
                        JSONObject member = findMemberById(parts[3]);
                        boolean ok = member != null && member.optString("ActiveCode").equals(parts[5]);
                        if (ok) member.put("active", true);
                        out.put("error", !ok).put("message", data.getJSONObject("messages").getString(ok ? "activated" : "wrongActiveCode"));
                        break;
                    }
                    if (expired.contains(token)) {
                        out.put("error", true).put("expired", true).put("message", data.getJSONObject("messages").getString("expired"));
                        break;
                    }
                    if (me == null) {
                        status = 403;
                        out.put("error", true).put("message", "Forbidden");
                        break;
                    }
                    status = member(path, me, out) ? 200 : 404;
            }
        } catch (Exception e) {
            status = 500;
            try {
                out.put("error", true).put("message", String.valueOf(e));
            } catch (JSONException ignored) {
            }
        }
        byte[] body = out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** The paths of a signed-in member; false for a path that the server does not know. */
    private boolean member(String path, JSONObject me, JSONObject out) throws JSONException {
        switch (path) {
            case "user/check-is-baned":
                boolean banned = me.optBoolean("banned");
                out.put("error", banned).put("message", banned ? data.getJSONObject("messages").getString("banned") : "");
                return true;
            case "user/me":
            case "user/finish-register":
                for (String key : new String[]{"UserID", "UserName", "Email", "Point", "isInitialUser", "isHavePhoneNumber",
                        "isOKUser", "isLightUser", "isHavePassword", "requestInfo", "DateReqUpdateInfo"})
                    out.put(key, me.get(key));
                return true;
            default:
                return false;
        }
    }

    private JSONObject findMember(String name) throws JSONException {
        JSONArray members = data.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            JSONObject m = members.getJSONObject(i);
            if (m.getString("UserName").equalsIgnoreCase(name) || m.getString("Email").equalsIgnoreCase(name)) return m;
        }
        return null;
    }

    private JSONObject findMemberById(String id) throws JSONException {
        JSONArray members = data.getJSONArray("members");
        for (int i = 0; i < members.length(); i++)
            if (members.getJSONObject(i).getString("UserID").equals(id)) return members.getJSONObject(i);
        return null;
    }

    private static Map<String, String> parseForm(HttpExchange ex) throws IOException {
        Map<String, String> form = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            in.transferTo(buf);
        }
        String body = buf.toString(StandardCharsets.UTF_8);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) form.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                    URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }
}
