// Part of the API server stand-in (see ApiServer): invitations by e-mail and the friends a member brought in.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

class InviteRoutes implements Routes {
    @Override
    public boolean answer(ApiServer server, Call call, JSONObject out) throws Exception {
        switch (call.path) {
            case "recommend/sendmail": {
                JSONObject me = call.member();
                JSONArray sent = new JSONArray();
                for (String email : call.get("recipients").split(",")) {
                    if (email.trim().isEmpty()) continue;
                    if (!email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                        out.put("error", true).put("message", server.message("wrongEmail") + " " + email.trim());
                        return true;
                    }
                    sent.put(new JSONObject().put("from", me.getString("UserID")).put("email", email.trim())
                            .put("subject", call.get("subject")).put("content", call.get("content")));
                }
                if (!server.data().has("invitations")) server.data().put("invitations", new JSONArray());
                for (int i = 0; i < sent.length(); i++) server.data().getJSONArray("invitations").put(sent.get(i));
                out.put("success", true).put("message", String.format(server.message("invitationsSent"), sent.length()));
                return true;
            }
            case "user/friends": {
                String me = call.member().getString("UserID");
                JSONArray friends = new JSONArray();
                JSONArray members = server.data().getJSONArray("members");
                for (int i = 0; i < members.length(); i++) {
                    JSONObject m = members.getJSONObject(i);
                    if (me.equals(m.optString("ReferrerID")))
                        friends.put(new JSONObject().put("uid", m.getInt("UserID")).put("username", m.getString("UserName"))
                                .put("email", m.getString("Email")).put("image", m.optString("avatar")));
                }
                out.put("data", friends);
                return true;
            }
            default:
                return false;
        }
    }
}
