// Part of the API server stand-in (see ApiServer): the member's surveys by type, one survey's
// information, and the home screen's point panel, popup and rating.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class SurveyRoutes implements Routes {
    private static final String[] TYPES = {"public", "private", "quick", "info"};

    @Override
    public boolean answer(ApiServer server, Call call, JSONObject out) throws Exception {
        JSONObject data = server.data();
        switch (call.path) {
            case "survey/newest-survey":
                for (String type : TYPES) {
                    List<JSONObject> list = surveys(data, call.member(), type);
                    list.sort((a, b) -> b.optString("TimeStart").compareTo(a.optString("TimeStart")));
                    int fresh = 0;
                    for (JSONObject s : list) if (s.optBoolean("isNew")) fresh++;
                    out.put(type, new JSONArray(list.subList(0, Math.min(3, list.size()))));
                    out.put("new-" + type, fresh);
                }
                return true;
            case "public-survey":
            case "private-survey":
            case "quick-survey":
            case "survey/info-survey": {
                String type = call.path.replaceFirst("^survey/", "").replace("-survey", "");
                out.put("data", new JSONArray(surveys(data, call.member(), type)));
                return true;
            }
            case "survey/get-survey-info":
                out.put("error", true).put("message", server.message("notFound"));
                for (JSONObject s : surveys(data, call.member(), null))
                    if (String.valueOf(s.getInt("SurveyID")).equals(call.get("surveyID")))
                        out.put("error", false).put("surveyTitle", s.getString("Title"))
                                .put("IsPublic", s.getString("type").equals("public") ? "1" : "0");
                return true;
            case "user/point": {
                JSONObject me = call.member();
                out.put("UserName", me.getString("UserName")).put("Point", me.getInt("Point"))
                        .put("currentMonthPointEarned", data.getJSONObject("pointsThisMonth").optInt(me.getString("UserID")));
                return true;
            }
            case "extra/popup":
                call.member();
                JSONObject popup = data.optJSONObject("popup");
                for (Iterator<String> keys = popup == null ? null : popup.keys(); keys != null && keys.hasNext(); ) {
                    String key = keys.next();
                    out.put(key, popup.get(key));
                }
                return true;
            case "extra/rating-feedback": {
                int rating = Integer.parseInt(call.get("rating"));
                if (rating < 1 || rating > 5) {
                    out.put("error", true).put("message", server.message("badRating"));
                    return true;
                }
                data.getJSONArray("ratings").put(new JSONObject().put("UserID", call.member().getString("UserID"))
                        .put("rating", rating).put("feedback", call.get("feedback")));
                out.put("error", false);
                return true;
            }
            default:
                return false;
        }
    }

    /**
     * The surveys of a type (all types for null) that the member can see: private ones only when
     * invited; a phone-only survey is limited for a member without a phone number.
     */
    private static List<JSONObject> surveys(JSONObject data, JSONObject me, String type) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        JSONArray all = data.getJSONArray("surveys");
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = all.getJSONObject(i);
            if (type != null && !s.getString("type").equals(type)) continue;
            JSONArray invited = s.optJSONArray("invited");
            if (invited != null && !invited.toString().contains("\"" + me.getString("UserID") + "\"")) continue;
            boolean limited = s.optBoolean("phoneOnly") && !me.optBoolean("isHavePhoneNumber");
            list.add(new JSONObject(s.toString()).put("noTelSurveyLimited", limited).put("phoneNumberRequiredSurvey", limited));
        }
        return list;
    }
}
