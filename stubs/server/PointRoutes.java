// Part of the API server stand-in (see ApiServer): the member's point history and pending points, the
// account confirmation before an exchange (with the ID card photo) and the exchange itself, which
// takes the points from the member's balance.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Locale;
import java.util.UUID;

class PointRoutes implements Routes {
    private static final int PAGE = 10;
    private static final int[] CARD = {500, 1000, 2000, 5000};
    private static final int[] NGAN_LUONG = {500, 1000, 1500, 2000, 2500, 3000, 3500, 4000, 4500, 5000};

    @Override
    public boolean answer(ApiServer server, Call call, JSONObject out) throws Exception {
        switch (call.path) {
            case "point/history-exchange":
                out.put("fromCard", page(account(server, call).getJSONArray("history"), call));
                return true;
            case "point/pending":
                out.put("fromPending", page(account(server, call).getJSONArray("pending"), call));
                return true;
            case "user/phone-carrier":
                out.put("carrier", account(server, call).getString("carrier"));
                return true;
            case "point/check-id-card":
                out.put("isRequestIDCard", !account(server, call).getBoolean("idCardUploaded"));
                return true;
            case "point/confirm-idcard": {
                byte[] photo = call.files.get("fileIDCard");
                boolean ok = photo != null && photo.length > 0;
                if (ok) account(server, call).put("idCardUploaded", true);
                out.put("error", !ok).put("message", ok ? "" : server.message("noIdCard"));
                return true;
            }
            case "point/confirm-account": {
                JSONObject account = account(server, call);
                out.put("error", true);
                if (!call.member().getString("password").equals(call.get("password")))
                    out.put("password", true).put("message", server.message("wrongPassword"));
                else if (!account.getString("birthday").equals(call.get("birthday")))
                    out.put("birthday", true).put("message", server.message("wrongBirthday"));
                else if (!account.getString("idCardNumber").equals(call.get("idCardNumber")))
                    out.put("fileIDCard", true).put("message", server.message("wrongIdNumber"));
                else if (!Arrays.asList("1", "2", "3").contains(call.get("method")))
                    out.put("message", server.message("noMethod"));
                else {
                    String token = UUID.randomUUID().toString();
                    account.put("confirm", new JSONObject().put("token", token).put("method", call.get("method")));
                    out.put("error", false).put("confirmToken", token);
                }
                return true;
            }
            case "point/exchange":
                exchange(server, call, out);
                return true;
            default:
                return false;
        }
    }

    private void exchange(ApiServer server, Call call, JSONObject out) throws Exception {
        JSONObject member = call.member(), account = account(server, call);
        JSONObject confirm = account.optJSONObject("confirm");
        out.put("error", true);
        if (confirm == null || !confirm.getString("token").equals(call.get("confirmToken"))) {
            out.put("message", server.message("notConfirmed"));
            return;
        }
        String method = confirm.getString("method");
        int value = Integer.parseInt(call.get("value"));
        if (Arrays.stream(method.equals("2") ? NGAN_LUONG : CARD).noneMatch(v -> v == value)) {
            out.put("message", server.message("wrongValue"));
            return;
        }
        // Members pay 10% less, as the app's labels show; the value sent is the undiscounted one.
        int cost = member.optBoolean("isMembership") ? value * 9 / 10 : value;
        if (cost > member.getInt("Point")) {
            out.put("message", server.message("notEnoughPoints"));
            return;
        }
        member.put("Point", member.getInt("Point") - cost);
        account.remove("confirm");
        String cash = String.format(Locale.US, "%,d", value * 100).replace(',', '.') + "đ";
        JSONObject entry = new JSONObject().put("point", cost).put("ChangeTime", LocalDate.now().toString())
                .put("status", server.message("processing"));
        if (method.equals("1")) {
            String serial = String.valueOf(System.nanoTime() % 1000000000000L);
            entry.put("title", "Thẻ điện thoại " + call.get("type") + " " + cash)
                    .put("CardNumber", new StringBuilder(serial).reverse()).put("SerialNumber", serial);
        } else if (method.equals("3")) {
            entry.put("title", call.get("type") + " " + cash);
        } else {
            entry.put("title", "Ví Ngân Lượng " + call.get("email-nl") + " " + cash);
        }
        JSONArray history = new JSONArray().put(entry), old = account.getJSONArray("history");
        for (int i = 0; i < old.length(); i++) history.put(old.get(i));
        account.put("history", history);
        out.put("error", false).put("message", server.message("exchanged"));
    }

    /** The signed-in member's point account (the data file's "points", by UserID). */
    private static JSONObject account(ApiServer server, Call call) throws Exception {
        return server.data().getJSONObject("points").getJSONObject("accounts").getJSONObject(call.member().getString("UserID"));
    }


    /** The entries of the page asked for in "page" (from 0). */
    private static JSONArray page(JSONArray all, Call call) throws Exception {
        int from = Integer.parseInt(call.get("page")) * PAGE;
        JSONArray page = new JSONArray();
        for (int i = from; i < all.length() && i < from + PAGE; i++) page.put(all.get(i));
        return page;
    }
}
