// Part of the API server stand-in (see ApiServer): quick surveys, the "surveys" of type quick with
// their answers and voters: one survey with its votes, a vote (one per member) and a new survey made
// by a member. Their list is SurveyRoutes' (the GET of quick-survey and the survey list's quick group).
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;

class QuickRoutes implements Routes {
    /** StatusSurvey of a quick survey that is still open (the app's Keys.SURVEY_STATUS_OK). */
    private static final int OPEN = 0;

    @Override
    public boolean answer(ApiServer server, Call call, JSONObject out) throws Exception {
        if (call.path.equals("quick-survey") && call.exchange.getRequestMethod().equals("POST")) {
            vote(server, call, out);
            return true;
        }
        if (call.path.equals("quick-survey/create")) {
            create(server, call, out);
            return true;
        }
        if (call.path.startsWith("quick-survey/")) {
            out.put("data", detail(server, find(server, call.path.substring(13)), call.member()));
            return true;
        }
        return false;
    }

    /** Why this member cannot answer the survey (empty when the member can). */
    private static JSONArray reasons(ApiServer server, JSONObject s, JSONObject member) throws Exception {
        JSONArray reasons = new JSONArray();
        if (s.getInt("StatusSurvey") != OPEN) reasons.put(server.message("closed"));
        if (s.getJSONObject("voters").has(member.getString("UserID"))) reasons.put(server.message("voted"));
        return reasons;
    }

    private static JSONObject detail(ApiServer server, JSONObject s, JSONObject member) throws Exception {
        JSONArray reasons = reasons(server, s, member);
        JSONObject question = new JSONObject().put("qid", s.getInt("SurveyID")).put("qcontent", s.getString("Title"))
                .put("limitedNote", reasons.length() == 0 ? server.message("once") : reasons.getString(0))
                .put("limitedNoteType", reasons.length() == 0 ? 1 : 0);
        return new JSONObject().put("question", question).put("result", s.getJSONArray("answers"))
                .put("canAnswer", reasons.length() == 0).put("errorMessage", reasons);
    }

    private static void vote(ApiServer server, Call call, JSONObject out) throws Exception {
        JSONObject member = call.member(), s = find(server, call.get("qid"));
        JSONArray reasons = reasons(server, s, member), answers = s.getJSONArray("answers");
        JSONObject answer = null;
        for (int i = 0; i < answers.length(); i++)
            if (String.valueOf(answers.getJSONObject(i).getInt("aid")).equals(call.get("aid"))) answer = answers.getJSONObject(i);
        if (reasons.length() > 0 || answer == null) {
            out.put("error", true).put("message", reasons.length() > 0 ? reasons.getString(0) : server.message("noAnswer"));
            return;
        }
        answer.put("voted", answer.getInt("voted") + 1);
        s.put("totalAnswer", s.getInt("totalAnswer") + 1);
        s.getJSONObject("voters").put(member.getString("UserID"), answer.getInt("aid"));
        out.put("error", false).put("success", true);
    }

    private static void create(ApiServer server, Call call, JSONObject out) throws Exception {
        JSONObject member = call.member();
        String question = String.valueOf(call.get("question")).trim();
        JSONArray answers = new JSONArray();
        for (String text : String.valueOf(call.get("answers")).split("\n"))
            if (!text.trim().isEmpty()) answers.put(new JSONObject().put("aid", answers.length() + 1).put("acontent", text.trim()).put("voted", 0));
        if (question.isEmpty() || answers.length() < 2) {
            out.put("error", true).put("message", server.message("incomplete"));
            return;
        }
        JSONArray surveys = server.data().getJSONArray("surveys");
        int id = 0;
        for (int i = 0; i < surveys.length(); i++) id = Math.max(id, surveys.getJSONObject(i).getInt("SurveyID") + 1);
        surveys.put(new JSONObject().put("SurveyID", id).put("type", "quick").put("Title", question)
                .put("TimeStart", LocalDate.now().toString()).put("TimeEnd", "").put("cateID", 1)
                .put("url", "/public/index/resultqquestion/id/" + id).put("StatusSurvey", OPEN).put("isQuick", true)
                .put("totalAnswer", 0).put("author", member.getString("UserID")).put("answers", answers).put("voters", new JSONObject()));
        out.put("success", true);
    }

    private static JSONObject find(ApiServer server, String id) throws Exception {
        JSONArray surveys = server.data().getJSONArray("surveys");
        for (int i = 0; i < surveys.length(); i++) {
            JSONObject s = surveys.getJSONObject(i);
            if (s.getString("type").equals("quick") && String.valueOf(s.getInt("SurveyID")).equals(id)) return s;
        }
        throw new IllegalArgumentException("no quick survey " + id);
    }

}
