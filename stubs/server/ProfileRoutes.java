// Part of the API server stand-in (see ApiServer): the member's profile (the profile survey, the
// basic information, the reviewed identity fields), avatar, e-mail and password.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Iterator;

class ProfileRoutes implements Routes {
    private static final String AVATARS = "/userfiles/file/avatar/thumb-big/";
    /** Form field -> field of the stored profile, as GET user/change-information answers it. */
    private static final String[][] FIELDS = {{"married", "isMarried"}, {"duty", "Duty"}, {"career", "Career"},
            {"occupation", "Occupation"}, {"province", "Province"}, {"county", "County"}, {"ward", "Ward"},
            {"studyLevel", "studyLevel"}, {"homeModel", "homeModel"}, {"ownIncome", "ownIncome"},
            {"incomeOfFamily", "incomeOfFamily"}, {"spouse", "spouse"}, {"father_mother", "father_mother"},
            {"grandparent", "grandparent"}, {"children", "children"}, {"grandson", "grandson"},
            {"other_person", "other_person"}, {"numberCar", "numberCar"}, {"numberBike", "numberBike"},
            {"numberMotor", "numberBike"}, {"numberComputer", "numberComputer"}};
    /** Fields that user/finish-register gets as the entry's text: field, list file, list key. */
    private static final String[][] LABELLED = {{"duty", "position.json", "position"},
            {"studyLevel", "studyLevel.json", "study-level"}, {"homeModel", "homeModel.json", "home-model"}};
    private static final String[] TEXTS = {"timeUseInternet", "detailAddress"};
    private static final String[] LISTS = {"newspaperType", "eNewspaperType", "socialNetwork"};
    /** What the profile survey asks; a member without all of it is still an "initial user". */
    private static final String[] REQUIRED = {"isMarried", "Duty", "studyLevel", "Career", "Occupation", "Province",
            "County", "Ward", "homeModel", "ownIncome", "incomeOfFamily"};

    @Override
    public boolean answer(ApiServer server, Call call, JSONObject out) throws Exception {
        if (call.path.startsWith(AVATARS)) {
            String image = server.data().optJSONObject("media").optString(call.path.substring(AVATARS.length()), null);
            if (image == null) call.status = 404;
            else call.raw = Base64.getDecoder().decode(image);
            return true;
        }
        boolean post = "POST".equals(call.exchange.getRequestMethod());
        switch (call.path) {
            case "user/check-valid-first-survey-input": {
                String value = call.get("dataValue"), error = null;
                switch (call.get("dataId")) {
                    case "19":
                        if (taken(server, call.member(), "UserName", value)) error = "usernameTaken";
                        break;
                    case "21":
                        if (taken(server, call.member(), "CellPhoneNumber", value)) error = "phoneTaken";
                        break;
                    case "22":
                        if (value.length() < 6) error = "shortPassword";
                }
                out.put("error", error != null).put("warning", false).put("message", error == null ? "" : server.message(error));
                return true;
            }
            case "user/change-information": {
                JSONObject profile = profile(server, call.member());
                if (!post) {
                    for (Iterator<String> keys = profile.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        out.put(key, profile.get(key));
                    }
                    out.put("Birthday", call.member().getString("Birthday"));
                    return true;
                }
                String error = account(server, call);
                if (error == null) apply(call, profile);
                out.put("success", error == null).put("data", new JSONObject().put("message", server.message(error == null ? "profileSaved" : error)));
                if (error != null) out.put("error", true).put("message", new JSONArray().put(server.message(error)));
                return true;
            }
            case "user/finish-register": {
                if (!post) return false; // the account status: AccountRoutes
                for (String[] list : LABELLED) call.form.put(list[0], String.valueOf(idOf(list[1], list[2], call.get(list[0]))));
                if (call.get("year") != null) call.form.put("birthday", call.get("day") + "/" + call.get("month") + "/" + call.get("year"));
                if (call.get("gender") != null) call.form.put("gender", "0".equals(call.get("gender")) ? "1" : "0");
                if (call.get("PhoneNumber") != null) call.form.put("cellPhoneNumber", call.get("PhoneNumber"));
                String error = account(server, call);
                if (error == null) {
                    apply(call, profile(server, call.member()));
                    call.member().put("requestInfo", false);
                    out.put("success", true);
                } else {
                    out.put("error", true).put("message", new JSONArray().put(server.message(error)));
                }
                return true;
            }
            case "user/ajax-media": {
                byte[] image = call.files.get("avatar");
                if (image == null || image.length == 0) {
                    out.put("success", false);
                    return true;
                }
                JSONObject media = server.data().optJSONObject("media");
                String name = "avatar-" + call.member().getString("UserID") + "-" + media.length() + ".jpg";
                media.put(name, Base64.getEncoder().encodeToString(image));
                call.member().put("Avatar", name);
                out.put("success", true).put("large", "https://surveyhub.example" + AVATARS + name);
                return true;
            }
            case "register/check-existed-phone": {
                boolean taken = taken(server, call.member(), "CellPhoneNumber", call.get("phone"));
                out.put("error", taken).put("message", taken ? server.message("phoneTaken") : "");
                return true;
            }
            case "user/submit-review-information": {
                JSONObject me = call.member(), errors = new JSONObject();
                if (call.get("email") != null && taken(server, me, "Email", call.get("email")))
                    errors.put("email", server.message("emailTaken"));
                if (call.get("cellPhoneNumber") != null && taken(server, me, "CellPhoneNumber", call.get("cellPhoneNumber")))
                    errors.put("cellPhoneNumber", server.message("phoneTaken"));
                if (errors.length() > 0) {
                    out.put("error", true).put("message", errors.toString());
                    return true;
                }
                if (call.get("email") != null) me.put("requestChangeInformation_Email", call.get("email"));
                if (call.get("cellPhoneNumber") != null) me.put("CellPhoneNumber", call.get("cellPhoneNumber")).put("isHavePhoneNumber", true);
                if (call.get("Fullnames") != null) me.put("requestChangeInformation_FullName", call.get("Fullnames"));
                if (call.get("gender") != null) me.put("requestChangeInformation_Gender", call.get("gender"));
                if (call.get("birthday") != null) me.put("requestChangeInformation_Birthday", date(call.get("birthday")));
                out.put("success", true);
                return true;
            }
            case "user/send-email-otp": {
                JSONObject me = call.member();
                String email = call.get("newEmail"), code = call.get("verifyCodeEmail"), error = null;
                JSONObject sent = server.data().getJSONObject("outbox").optJSONObject(me.getString("UserID"));
                if (code != null) {
                    if (sent == null || !sent.getString("code").equals(code) || !sent.getString("to").equals(email)) error = "wrongEmailCode";
                    else me.put("Email", email).put("isValidatedEmail", true);
                } else if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) error = "invalidEmail";
                else if (!me.getString("password").equals(call.get("verifingPassword"))) error = "wrongPassword";
                else if (taken(server, me, "Email", email)) error = "emailTaken";
                else server.data().getJSONObject("outbox").put(me.getString("UserID"),
                            new JSONObject().put("to", email).put("code", String.valueOf(100000 + (int) (Math.random() * 900000))));
                out.put("error", error != null).put("success", error == null)
                        .put("message", server.message(error != null ? error : code != null ? "emailChanged" : "emailCodeSent"))
                        .put("requestOTP", error == null && code == null).put("isChangeRequestSuccess", error == null && code != null);
                return true;
            }
            case "user/change-password": {
                JSONObject me = call.member();
                String error = me.getBoolean("isHavePassword") && !me.getString("password").equals(call.get("oldPass")) ? "wrongOldPassword"
                        : call.get("newPass").length() < 6 ? "shortPassword" : null;
                if (error == null) me.put("password", call.get("newPass")).put("isHavePassword", true);
                out.put("error", error != null).put("success", error == null).put("message", error == null ? "" : server.message(error));
                return true;
            }
            default:
                return false;
        }
    }


    /** The id of an entry of the lists that the app and this API share (the app's profileData). */
    private static int idOf(String file, String key, String label) throws Exception {
        String text = new String(Files.readAllBytes(Paths.get("src/main/assets/profileData/" + file)), StandardCharsets.UTF_8);
        JSONArray list = new JSONObject(text).getJSONArray(key);
        for (int i = 0; i < list.length(); i++)
            if (list.getJSONObject(i).getString("value").equals(label)) return list.getJSONObject(i).getInt("id");
        throw new IllegalArgumentException(label);
    }

    /** Whether another member than me has this value in this field. */
    private static boolean taken(ApiServer server, JSONObject me, String field, String value) throws Exception {
        JSONArray members = server.data().getJSONArray("members");
        for (int i = 0; i < members.length(); i++)
            if (members.getJSONObject(i) != me && members.getJSONObject(i).optString(field).equalsIgnoreCase(value)) return true;
        return false;
    }

    private static JSONObject profile(ApiServer server, JSONObject me) throws Exception {
        JSONObject profiles = server.data().getJSONObject("profiles");
        if (!profiles.has(me.getString("UserID"))) {
            JSONObject empty = new JSONObject().put("childrenData", new JSONArray());
            for (String list : LISTS) empty.put(list, new JSONArray());
            profiles.put(me.getString("UserID"), empty);
        }
        return profiles.getJSONObject(me.getString("UserID"));
    }

    /** Checks and applies the account fields of a profile form (user name, name, phone, password, gender, birthday). */
    private static String account(ApiServer server, Call call) throws Exception {
        JSONObject me = call.member();
        String name = call.get("usernames");
        if (name != null && taken(server, me, "UserName", name)) return "usernameTaken";
        if (name != null) me.put("UserName", name);
        if (call.get("Fullnames") != null) me.put("FullName", call.get("Fullnames"));
        if (!call.form.getOrDefault("cellPhoneNumber", "").isEmpty())
            me.put("CellPhoneNumber", call.get("cellPhoneNumber")).put("isHavePhoneNumber", true);
        if (!call.form.getOrDefault("password", "").isEmpty()) me.put("password", call.get("password")).put("isHavePassword", true);
        if (call.get("gender") != null) me.put("Gender", Integer.parseInt(call.get("gender")));
        if (call.get("birthday") != null) me.put("Birthday", date(call.get("birthday")));
        return null;
    }

    /** Applies the profile fields of a form; the member stays an "initial user" until the profile is whole. */
    private static void apply(Call call, JSONObject profile) throws Exception {
        for (String[] field : FIELDS) {
            String value = call.get(field[0]);
            if (value != null && !value.isEmpty()) profile.put(field[1], Integer.parseInt(value));
        }
        for (String text : TEXTS) if (call.get(text) != null) profile.put(text, call.get(text));
        for (String list : LISTS) {
            if (call.get(list) == null) continue;
            JSONArray ids = new JSONArray();
            for (String id : call.get(list).split("\\|")) if (!id.isEmpty()) ids.put(Integer.parseInt(id));
            profile.put(list, ids);
        }
        if (call.get("childBirthday_1") != null) {
            JSONArray children = new JSONArray();
            for (int i = 1; !call.form.getOrDefault("childBirthday_" + i, "").isEmpty(); i++)
                children.put(new JSONObject().put("DateOfBirth", date(call.get("childBirthday_" + i)))
                        .put("Gender", Integer.parseInt(call.get("childGender_" + i))));
            profile.put("childrenData", children);
        }
        boolean whole = true;
        for (String key : REQUIRED) whole &= profile.has(key);
        call.member().put("isInitialUser", !whole);
        if (whole) call.member().put("requestInfo", false);
    }

    /** A date of a form (d/M/yyyy or yyyy-MM-dd) as the API gives dates: yyyy-MM-dd. */
    private static String date(String text) throws Exception {
        if (text.matches("\\d{4}-\\d{1,2}-\\d{1,2}")) return text;
        return new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("d/M/yyyy").parse(text));
    }
}
