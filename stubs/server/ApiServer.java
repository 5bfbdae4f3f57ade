// Stand-in for the app's web API, which cannot be reached here: a small working server on a free
// loopback port. It answers the paths that the app calls, whatever the host, from the state that it
// loads from api-data.json beside it and keeps while it runs; each answer is computed from that
// state and the request. The paths are grouped in Routes classes, listed in ROUTES.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ApiServer {
    // SocialRoutes and ProfileRoutes before AccountRoutes: they answer the sign-in of a member whose
    // phone is blocked, and the POST of user/finish-register. QuickRoutes before SurveyRoutes: it
    // answers the POST of quick-survey (a vote), SurveyRoutes its GET (the list).
    private static final Routes[] ROUTES = {new SocialRoutes(), new SignupRoutes(), new ProfileRoutes(), new AccountRoutes(), new NewsRoutes(),
            new InviteRoutes(), new DeviceRoutes(), new PointRoutes(), new QuickRoutes(), new SurveyRoutes()};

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
        String token = "h." + UUID.randomUUID().toString().replace("-", "") + ".s";
        tokens.put(token, findMember(userName));
        return token;
    }

    /** Ends a session as time would: later requests with the token are answered "expired". */
    public synchronized void expire(String token) {
        expired.add(token);
    }

    /** A text of the data file's "messages". */
    public String message(String key) throws JSONException {
        return data.getJSONObject("messages").getString(key);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        JSONObject out = new JSONObject();
        Call call = new Call(ex);
        try {
            String token = ex.getRequestHeaders().getFirst("Token");
            if (expired.contains(token)) {
                out.put("error", true).put("expired", true).put("message", message("expired"));
            } else {
                call.me = tokens.get(token);
                boolean known = false;
                for (Routes routes : ROUTES) if (!known) known = routes.answer(this, call, out);
                if (!known) call.status = 404;
            }
        } catch (Call.Forbidden e) {
            call.status = 403;
        } catch (Exception e) {
            call.status = 500;
            try {
                out.put("error", true).put("message", String.valueOf(e));
            } catch (JSONException ignored) {
            }
        }
        byte[] body = call.raw != null ? call.raw : out.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().add("Content-Type", call.raw != null ? "image/jpeg" : "application/json; charset=utf-8");
        ex.sendResponseHeaders(call.status, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    /** The member whose user name or e-mail this is, or null. */
    JSONObject findMember(String name) throws JSONException {
        JSONArray members = data.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            JSONObject m = members.getJSONObject(i);
            if (m.getString("UserName").equalsIgnoreCase(name) || m.getString("Email").equalsIgnoreCase(name)) return m;
        }
        return null;
    }

    JSONObject findMemberById(String id) throws JSONException {
        JSONArray members = data.getJSONArray("members");
        for (int i = 0; i < members.length(); i++)
            if (members.getJSONObject(i).getString("UserID").equals(id)) return members.getJSONObject(i);
        return null;
    }
}
