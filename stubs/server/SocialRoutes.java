// Part of the API server stand-in (see ApiServer): sign-in with Facebook, Google, LINE and Apple, and the
// re-check of a blocked phone (a member marked "phoneBlocked" is answered "phoneblock" at sign-in).
package server;

import org.json.JSONObject;

import java.util.UUID;

class SocialRoutes implements Routes {

    @Override
    public boolean answer(ApiServer server, Call call, JSONObject out) throws Exception {
        switch (call.path) {
            case "user/login": {
                // Only a blocked member with the right password is answered here; the rest is AccountRoutes'.
                JSONObject member = server.findMember(call.get("username"));
                if (member == null || !member.optBoolean("phoneBlocked") || !member.getString("password").equals(call.get("password")))
                    return false;
                signedIn(server, call, member, out);
                return true;
            }
            case "user/auth-fb":
            case "user/auth-gg":
            case "user/auth-line":
            case "user/auth-apple": {
                String provider = call.path.substring("user/auth-".length());
                // The sign-in stand-ins hand over the account (its e-mail) as the token.
                String account = call.get("apple".equals(provider) ? "idToken" : "accessToken");
                String id = account == null ? null : server.data().getJSONObject("socialLinks").getJSONObject(provider).optString(account, null);
                JSONObject byEmail = account == null ? null : server.findMember(account);
                if (id != null) {
                    signedIn(server, call, server.findMemberById(id), out);
                } else if (byEmail != null && byEmail.getString("Email").equalsIgnoreCase(account)) {
                    out.put("error", false).put("emailExisted", true).put("refEmail", byEmail.getString("Email"))
                            .put("message", String.format(server.message("socialEmailExisted"), byEmail.getString("Email")));
                } else {
                    out.put("error", false).put("signup", true).put("confirmPhoneLink", "register/social-signup/fromSrc/" + provider);
                }
                return true;
            }
            case "user/confirm-new-phone": {
                JSONObject tokens = server.data().optJSONObject("confirmTokens");
                String token = call.get("confirmToken"), tel = call.get("phoneNumber");
                JSONObject member = tokens == null || token == null ? null : server.findMemberById(tokens.optString(token));
                JSONObject owner = tel == null ? null : SignupRoutes.findByTel(server, tel);
                if (member == null) {
                    out.put("error", true).put("message", server.message("invalidConfirmToken"));
                } else if (owner != null && owner != member) {
                    out.put("error", true).put("message", server.message("telExisted")).put("isExistedPhoneNumber", true);
                } else {
                    tokens.remove(token);
                    member.put("tel", tel).put("phoneBlocked", false).put("isHavePhoneNumber", true);
                    signedIn(server, call, member, out);
                }
                return true;
            }
            default:
                return false;
        }
    }

    /** A sign-in's answer: a session, or "phoneblock" with a token for the phone re-check. */
    private static void signedIn(ApiServer server, Call call, JSONObject member, JSONObject out) throws Exception {
        if (member.optBoolean("phoneBlocked")) {
            String token = UUID.randomUUID().toString();
            if (!server.data().has("confirmTokens")) server.data().put("confirmTokens", new JSONObject());
            server.data().getJSONObject("confirmTokens").put(token, member.getString("UserID"));
            out.put("error", true).put("message", "phoneblock").put("confirmToken", token);
            return;
        }
        call.exchange.getResponseHeaders().add("Token", server.signIn(member.getString("UserName")));
        out.put("error", false).put("logined", true).put("userid", member.getString("UserID"));
        for (String key : new String[]{"UserName", "DateReqUpdateInfo", "isValidatedEmail", "isHavePhoneNumber"})
            out.put(key, member.get(key));
    }
}
