// Part of the API server stand-in (see ApiServer): sign-up with a confirmed phone (the app's form, and the
// portal's web form after a social sign-in), its thanks page, and the "did not get the SMS" report.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

class SignupRoutes implements Routes {

    @Override
    public boolean answer(ApiServer server, Call call, JSONObject out) throws Exception {
        JSONObject signup = server.data().getJSONObject("signup");
        switch (call.path) {
            case "register/confirm-phone": {
                String email = String.valueOf(call.get("email")).trim(), tel = call.get("tel"), password = call.get("password");
                String problem = !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "invalidEmail"
                        : server.findMember(email) != null ? "emailExisted"
                        : tel == null || !tel.matches("0[0-9]{9,10}") ? "invalidTel"
                        : findByTel(server, tel) != null ? "telExisted"
                        : password == null || password.length() < 6 ? "shortPassword" : null;
                if (problem != null) {
                    out.put("error", true).put("message", server.message(problem));
                    return true;
                }
                JSONArray members = server.data().getJSONArray("members");
                int id = 0;
                for (int i = 0; i < members.length(); i++) id = Math.max(id, members.getJSONObject(i).getInt("UserID"));
                String base = email.substring(0, email.indexOf('@')).replaceAll("[^A-Za-z0-9_.]", ""), name = base;
                for (int n = 2; server.findMember(name) != null; n++) name = base + n;
                JSONObject member = new JSONObject(signup.getJSONObject("newMember").toString()).put("UserID", String.valueOf(++id))
                        .put("UserName", name).put("Email", email).put("password", password).put("tel", tel);
                members.put(member);
                // The portal's web form, opened after a social sign-in, posts the provider and the account it was
                // given: the account is linked, and the thanks page hands a session back to the app once.
                String src = call.get("fromSrc"), socialId = call.get("socialId");
                if (src != null && socialId != null) {
                    server.data().getJSONObject("socialLinks").getJSONObject(src.toLowerCase()).put(socialId, member.get("UserID"));
                    member.put("handBack", true);
                }
                call.exchange.getResponseHeaders().add("Token", server.signIn(name));
                out.put("error", false).put("logined", true).put("userid", member.get("UserID")).put("UserName", name);
                return true;
            }
            case "register/not-get-sms": {
                String tel = call.get("phoneNumber");
                if (tel == null || tel.isEmpty()) {
                    out.put("error", true).put("message", server.message("invalidTel"));
                } else {
                    if (!signup.has("smsReports")) signup.put("smsReports", new JSONArray());
                    signup.getJSONArray("smsReports").put(new JSONObject().put("countryCode", call.get("countryCode")).put("phoneNumber", tel));
                    out.put("error", false).put("message", String.format(server.message("smsReported"), tel));
                }
                return true;
            }
            default:
                if (!call.path.startsWith("register/thanks/UserID/")) return false;
                // Read by the app's WebView (shown in a <pre>); only asked with the app's header, and only once.
                JSONObject member = server.findMemberById(call.path.split("/")[3]);
                boolean ok = member != null && member.optBoolean("handBack")
                        && "Android".equals(call.exchange.getRequestHeaders().getFirst("requestAppToken"));
                if (!ok) {
                    out.put("error", true).put("message", server.message("noHandBack"));
                } else {
                    member.remove("handBack");
                    out.put("Token", server.signIn(member.getString("UserName")));
                }
                return true;
        }
    }


    /** The member with this phone number, or null. */
    static JSONObject findByTel(ApiServer server, String tel) throws Exception {
        JSONArray members = server.data().getJSONArray("members");
        for (int i = 0; i < members.length(); i++)
            if (tel.equals(members.getJSONObject(i).optString("tel"))) return members.getJSONObject(i);
        return null;
    }
}
