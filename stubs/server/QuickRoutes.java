// Part of the API server stand-in (see ApiServer): quick surveys (one question, a few answers), their
// list, one survey with its votes, a vote (one per member) and a new survey made by a member.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.time.LocalDate;

class QuickRoutes implements Routes {
    /** StatusSurvey of a quick survey that is still open (the app's Keys.SURVEY_STATUS_OK). */
    private static final int OPEN = 0;

    @Override
    public boolean answer(ApiServer server, Call call, JSONObject out) throws Exception {
        JSONObject quick = server.data().getJSONObject("quickSurveys");
        if (call.path.equals("quick-survey") && call.exchange.getRequestMethod().equals("POST")) {
            vote(quick, call, out);
            return true;
        }
        if (call.path.equals("quick-survey")) {
            out.put("data", list(quick, call.member(), null));
            return true;
        }
        if (call.path.equals("quick-survey/create")) {
            create(quick, call, out);
            return true;
        }
        if (call.path.startsWith("quick-survey/")) {
            out.put("data", detail(quick, find(quick, call.path.substring(13)), call.member()));
            return true;
        }
        if (call.path.equals("survey/newest-survey")) {
            // Only the quick group is kept here; the other groups belong to the survey lists.
            out.put("public", new JSONArray()).put("private", new JSONArray()).put("info", new JSONArray());
            newest(server, call.member(), out);
            return true;
        }
        return false;
    }

    /** The quick group of the survey list's newest-survey answer: the open quick surveys and how many the member can answer. */
    static void newest(ApiServer server, JSONObject member, JSONObject out) throws Exception {
        JSONArray open = list(server.data().getJSONObject("quickSurveys"), member, true);
        int fresh = 0;
        for (int i = 0; i < open.length(); i++) if (open.getJSONObject(i).getBoolean("canAnswer")) fresh++;
        out.put("quick", open).put("new-quick", fresh);
    }

    /** The quick surveys as survey-list items, newest first; only the open or closed ones when asked. */
    private static JSONArray list(JSONObject quick, JSONObject member, Boolean open) throws Exception {
        JSONArray surveys = quick.getJSONArray("surveys"), out = new JSONArray();
        for (int i = surveys.length() - 1; i >= 0; i--) {
            JSONObject s = surveys.getJSONObject(i);
            if (open != null && open != (s.getInt("StatusSurvey") == OPEN)) continue;
            int total = 0;
            JSONArray answers = s.getJSONArray("answers");
            for (int j = 0; j < answers.length(); j++) total += answers.getJSONObject(j).getInt("voted");
            out.put(new JSONObject().put("SurveyID", s.getInt("SurveyID")).put("Title", s.getString("Title"))
                    .put("TimeStart", s.getString("TimeStart")).put("TimeEnd", s.getString("TimeEnd"))
                    .put("StatusSurvey", s.getInt("StatusSurvey")).put("totalAnswer", total).put("isQuick", true)
                    .put("url", "/public/index/resultqquestion/qid/" + s.getInt("SurveyID"))
                    .put("noTelSurveyLimited", false).put("phoneNumberRequiredSurvey", false)
                    .put("canAnswer", reasons(quick, s, member).length() == 0));
        }
        return out;
    }

    /** Why this member cannot answer the survey (empty when the member can). */
    private static JSONArray reasons(JSONObject quick, JSONObject s, JSONObject member) throws Exception {
        JSONArray reasons = new JSONArray();
        JSONObject messages = quick.getJSONObject("messages");
        if (s.getInt("StatusSurvey") != OPEN) reasons.put(messages.getString("closed"));
        if (s.getJSONObject("voters").has(member.getString("UserID"))) reasons.put(messages.getString("voted"));
        return reasons;
    }

    private static JSONObject detail(JSONObject quick, JSONObject s, JSONObject member) throws Exception {
        JSONArray reasons = reasons(quick, s, member);
        JSONObject question = new JSONObject().put("qid", s.getInt("SurveyID")).put("qcontent", s.getString("Title"))
                .put("limitedNote", reasons.length() == 0 ? quick.getJSONObject("messages").getString("once") : reasons.getString(0))
                .put("limitedNoteType", reasons.length() == 0 ? 1 : 0);
        return new JSONObject().put("question", question).put("result", s.getJSONArray("answers"))
                .put("canAnswer", reasons.length() == 0).put("errorMessage", reasons);
    }

    private static void vote(JSONObject quick, Call call, JSONObject out) throws Exception {
        JSONObject member = call.member(), s = find(quick, call.get("qid"));
        JSONArray reasons = reasons(quick, s, member), answers = s.getJSONArray("answers");
        JSONObject answer = null;
        for (int i = 0; i < answers.length(); i++)
            if (String.valueOf(answers.getJSONObject(i).getInt("aid")).equals(call.get("aid"))) answer = answers.getJSONObject(i);
        if (reasons.length() > 0 || answer == null) {
            out.put("error", true).put("message", reasons.length() > 0 ? reasons.getString(0) : quick.getJSONObject("messages").getString("noAnswer"));
            return;
        }
        answer.put("voted", answer.getInt("voted") + 1);
        s.getJSONObject("voters").put(member.getString("UserID"), answer.getInt("aid"));
        out.put("error", false).put("success", true);
    }

    private static void create(JSONObject quick, Call call, JSONObject out) throws Exception {
        JSONObject member = call.member();
        String question = String.valueOf(call.get("question")).trim();
        JSONArray answers = new JSONArray();
        for (String text : String.valueOf(call.get("answers")).split("\n"))
            if (!text.trim().isEmpty()) answers.put(new JSONObject().put("aid", answers.length() + 1).put("acontent", text.trim()).put("voted", 0));
        if (question.isEmpty() || answers.length() < 2) {
            out.put("error", true).put("message", quick.getJSONObject("messages").getString("incomplete"));
            return;
        }
        JSONArray surveys = quick.getJSONArray("surveys");
        int id = surveys.getJSONObject(surveys.length() - 1).getInt("SurveyID") + 1;
        surveys.put(new JSONObject().put("SurveyID", id).put("Title", question).put("TimeStart", LocalDate.now().toString())
                .put("TimeEnd", "").put("StatusSurvey", OPEN).put("author", member.getString("UserID"))
                .put("answers", answers).put("voters", new JSONObject()));
        out.put("success", true);
    }

    private static JSONObject find(JSONObject quick, String id) throws Exception {
        JSONArray surveys = quick.getJSONArray("surveys");
        for (int i = 0; i < surveys.length(); i++)
            if (String.valueOf(surveys.getJSONObject(i).getInt("SurveyID")).equals(id)) return surveys.getJSONObject(i);
        throw new IllegalArgumentException("no quick survey " + id);
    }
}
