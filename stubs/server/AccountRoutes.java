// Part of the API server stand-in (see ApiServer): the launch checks, sign-in and the member's account.
package server;

import org.json.JSONObject;

class AccountRoutes implements Routes {
    private static final String[] ME = {"UserID", "UserName", "Email", "Point", "isInitialUser", "isHavePhoneNumber",
            "isOKUser", "isLightUser", "isHavePassword", "requestInfo", "DateReqUpdateInfo", "FullName", "CellPhoneNumber",
            "Gender", "Birthday", "Avatar", "isValidatedEmail", "requestChangeInformation_FullName",
            "requestChangeInformation_Gender", "requestChangeInformation_Birthday"};

    @Override
    public boolean answer(ApiServer server, Call call, JSONObject out) throws Exception {
        switch (call.path) {
            case "mobile-version/check-require-version": {
                JSONObject version = server.data().getJSONObject("version");
                int asked = Integer.parseInt(call.get("version"));
                out.put("version", Math.max(version.getInt("latest"), asked));
                out.put("required", version.getInt("latest") > asked ? version.getInt("required") : 0);
                return true;
            }
            case "user/login": {
                JSONObject member = server.findMember(call.get("username"));
                if (member == null || !member.getString("password").equals(call.get("password"))) {
                    out.put("error", true).put("message", server.message("wrongLogin"));
                } else {
                    call.exchange.getResponseHeaders().add("Token", server.signIn(member.getString("UserName")));
                    out.put("error", false).put("logined", true).put("userid", member.getString("UserID"));
                    for (String key : new String[]{"UserName", "DateReqUpdateInfo", "isValidatedEmail", "isHavePhoneNumber"})
                        out.put(key, member.get(key));
                }
                return true;
            }
            case "user/check-is-baned": {
                boolean banned = call.member().optBoolean("banned");
                out.put("error", banned).put("message", banned ? server.message("banned") : "");
                return true;
            }
            case "user/me":
            case "user/finish-register":
                for (String key : ME) out.put(key, call.member().opt(key));
                return true;
            default:
                if (call.path.startsWith("register/active/")) {
                    String[] parts = call.path.split("/");
                    JSONObject member = server.findMemberById(parts[3]);
                    boolean ok = member != null && member.optString("ActiveCode").equals(parts[5]);
                    if (ok) member.put("active", true);
                    out.put("error", !ok).put("message", server.message(ok ? "activated" : "wrongActiveCode"));
                    return true;
                }
                return false;
        }
    }
}
