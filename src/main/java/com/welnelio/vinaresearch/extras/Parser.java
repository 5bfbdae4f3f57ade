/*
 * Turns server JSON into app models: survey lists, one quick-survey question, key/value pairs,
 * point histories, news and banners. Each method reads a key only when Utils.contains finds it,
 * keeps a default (-1, 0, null, "" or NA) otherwise, and then fills a fresh model through its
 * setters. Errors are printed and sent to Crashlytics. In the list methods other than
 * parseBanners, one try wraps the whole loop, so the first failing element ends parsing and the
 * items gathered so far are returned. parseBanners catches per element and skips only the bad one.
 * Every call builds its own SimpleDateFormat, so no state is shared between calls.
 */
package com.welnelio.vinaresearch.extras;

import android.text.Html;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welnelio.vinaresearch.models.KeyValueModel;
import com.welnelio.vinaresearch.pojo.Banner;
import com.welnelio.vinaresearch.pojo.InfoExchangePointHistory;
import com.welnelio.vinaresearch.pojo.News;
import com.welnelio.vinaresearch.pojo.PendingPointHistory;
import com.welnelio.vinaresearch.pojo.PointHistory;
import com.welnelio.vinaresearch.pojo.QQuestion;
import com.welnelio.vinaresearch.pojo.SurveyInformation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {
    /**
     * Default for a survey's title and url. parseSurvey drops any item whose title is still this
     * value, so a server title of exactly "NA" is dropped too.
     */
    private static final String NA = "NA";

    /**
     * A null or empty array yields an empty list. An element is kept only if it has both SurveyID
     * and Title; for example {"SurveyID":5} with no Title is dropped.
     */
    public static ArrayList<SurveyInformation> parseSurvey(JSONArray array) {
        // Date only, with no time of day; DateFormat.parse(String) may leave trailing text unread,
        // so a value with a time part still parses.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        ArrayList<SurveyInformation> list = new ArrayList<>();
        try {
            if (array != null && array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    int SurveyID = -1;

                    if (Utils.contains(o, "SurveyID"))
                        SurveyID = o.getInt("SurveyID");
                    int totalAnswer = 0;
                    if (Utils.contains(o, "totalAnswer"))
                        totalAnswer = o.getInt("totalAnswer");
                    String SurveyTitle = NA;
                    if (Utils.contains(o, "Title"))
                        SurveyTitle = Html.fromHtml(o.getString("Title")).toString();

                    Date StartDate = null;
                    // The isEmpty check matters because an empty string makes parse throw, and
                    // that would end the loop for every later survey.
                    if (Utils.contains(o, "TimeStart") && !o.getString("TimeStart").isEmpty())
                        StartDate = dateFormat.parse(o.getString("TimeStart"));

                    Date EndDate = null;
                    if (Utils.contains(o, "TimeEnd")) {
                        String date = o.getString("TimeEnd");
                        // An empty TimeEnd leaves EndDate null instead of throwing, as an empty
                        // TimeStart leaves StartDate null.
                        if (!date.equals(""))
                            EndDate = dateFormat.parse(date);
                    }
                    int Category = -1;
                    if (Utils.contains(o, "cateID"))
                        Category = o.getInt("cateID");

                    String Url = NA;
                    if (Utils.contains(o, "url"))
                        Url = o.getString("url");

                    // Point stays a string; "-1" marks it as absent.
                    String Point = "-1";
                    if (Utils.contains(o, "Point"))
                        Point = o.getString("Point");
                    // -1 marks a missing Period; SurveyListHelper hides the estimated-time area
                    // for it.
                    int EstimatedTime = -1;

                    if (Utils.contains(o, "Period"))
                        EstimatedTime = o.getInt("Period");

                    int Status = 0;
                    if (Utils.contains(o, "StatusSurvey"))
                        Status = o.getInt("StatusSurvey");

                    // Both phone flags default to true when absent, and SurveyListHelper dims any
                    // row where either is true.
                    Boolean noTelSurveyLimited = true;
                    if (Utils.contains(o, "noTelSurveyLimited"))
                        noTelSurveyLimited = o.getBoolean("noTelSurveyLimited");

                    Boolean phoneNumberRequiredSurvey = true;
                    if (Utils.contains(o, "phoneNumberRequiredSurvey"))
                        phoneNumberRequiredSurvey = o.getBoolean("phoneNumberRequiredSurvey");

                    SurveyInformation item = new SurveyInformation();
                    item.setSurveyID(SurveyID);
                    item.setTotalAnswer(totalAnswer);
                    item.setSurveyTitle(SurveyTitle);
                    item.setStartTime(StartDate);
                    item.setEndTime(EndDate);
                    item.setCategory(Category);
                    item.setPoint(Point);
                    item.setEstimatedTime(EstimatedTime);
                    item.setUrl(Url);
                    item.setStatus(Status);
                    item.setNoPhoneLimited(noTelSurveyLimited);
                    item.setPhoneRequired(phoneNumberRequiredSurvey);

                    // Only the two status constants turn on device badges; any other status,
                    // including the default 0, clears both isMobile and isPC.
                    switch (Status) {
                        case Keys.SURVEY_STATUS_SMARTPHONE: // mobile only
                            item.setIsMobile(true);
                            item.setIsPC(false);
                            break;
                        case Keys.SURVEY_STATUS_ALLDEVICES: // mobile and pc
                            item.setIsMobile(true);
                            item.setIsPC(true);
                            break;
                        default:
                            item.setIsMobile(false);
                            item.setIsPC(false);
                    }

                    // Read as an int, and only the exact value 1 marks a speed survey; 0, 2 or an
                    // absent key all give false.
                    item.setIsSpeedSurvey(false);
                    if (Utils.contains(o, "IsSpeedSurvey") && o.getInt("IsSpeedSurvey") == 1)
                        item.setIsSpeedSurvey(true);

                    // Only a true value is written, so when the key is absent or false, the model
                    // keeps whatever its own default is.
                    if (Utils.contains(o, "isQuick") && o.getBoolean("isQuick"))
                        item.setIsQuickSurvey(true);

                    // Filters on the sentinels set above: SurveyID -1 or title NA means the key
                    // was missing.
                    if (SurveyID != -1 && !SurveyTitle.equals(NA))
                        list.add(item);
                }
            }
        } catch (Exception e) {
            // Reached on any JSONException or ParseException; items added before the failing
            // element are still returned.
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return list;
    }


    /**
     * Every key here is required, and a missing one throws JSONException. All setters run only
     * after every read succeeds, so a failure returns a QQuestion on which none of them were
     * called. Two LinkedHashMaps keep the server's answer order.
     */
    public static QQuestion parseQuickSurvey(JSONObject object) {
        QQuestion item = new QQuestion();

        try {
            JSONArray answerJSON = object.getJSONArray("result");
            LinkedHashMap<Integer, String> answer = new LinkedHashMap<>();
            LinkedHashMap<String, Integer> result = new LinkedHashMap<>();

            JSONObject question = object.getJSONObject("question");
            boolean canAnswer = object.getBoolean("canAnswer");
            JSONArray errorMessage = object.getJSONArray("errorMessage");
            ArrayList<String> errorMessageResult = new ArrayList<>();

            int questionID = question.getInt("qid");
            String questionTitle = Html.fromHtml(question.getString("qcontent")).toString();
            String limitedNote = question.getString("limitedNote");
            int limitedNoteType = question.getInt("limitedNoteType");
            for (int i = 0; i < answerJSON.length(); i++) {
                JSONObject answers = answerJSON.getJSONObject(i);
                int aid = answers.getInt("aid");
                String acontent = answers.getString("acontent");
                int voted = answers.getInt("voted");
                // answer is keyed by aid, but result is keyed by answer text. If two answers share
                // the same acontent, both stay in answer, yet result holds one entry carrying the
                // later voted count.
                answer.put(aid, acontent);
                result.put(acontent, voted);
            }

            // Messages are copied as strings in array order; an empty errorMessage array gives an
            // empty list.
            for (int i = 0; i < errorMessage.length(); i++) {
                errorMessageResult.add(errorMessage.getString(i));
            }

            item.setId(questionID);
            item.setTitle(questionTitle);
            item.setLimitedNote(limitedNote);
            item.setLimitedNoteType(limitedNoteType);
            item.setQuestions(answer);
            item.setResult(result);
            item.setCanAnswer(canAnswer);
            item.setErrorMessage(errorMessageResult);
        } catch (JSONException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return item;
    }

    /**
     * The caller names the integer key column. A missing key gives 0 and a missing Value gives "".
     * For example, parseKeyValue(arr, "ID") on {"ID":3,"Value":"x"} gives (3, "x"). Duplicates are
     * kept as separate entries.
     */
    public static ArrayList<KeyValueModel> parseKeyValue(JSONArray array, String key) {
        ArrayList<KeyValueModel> list = new ArrayList<>();
        if (array != null && array.length() > 0) {
            try {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jobject = array.getJSONObject(i);
                    int k = 0;
                    String v = "";
                    if (Utils.contains(jobject, key))
                        k = jobject.getInt(key);
                    if (Utils.contains(jobject, "Value"))
                        v = jobject.getString("Value");
                    KeyValueModel item = new KeyValueModel(k, v);
                    list.add(item);
                }
            } catch (Exception e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return list;
    }

    /**
     * The array is used without a null check. Inside the try, a null array raises
     * NullPointerException, which is recorded, and an empty list comes back.
     */
    public static ArrayList<PointHistory> parsePointHistory(JSONArray array) {
        // This format needs a full date and time. A date-only value or an empty string throws
        // ParseException, which stops the whole loop.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ArrayList<PointHistory> list = new ArrayList<>();
        try {
            int id;
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                id = 0;
                if (Utils.contains(o, "id"))
                    id = o.getInt("id");
                String title = null;
                if (Utils.contains(o, "title"))
                    title = o.getString("title");
                int point = 0;
                if (Utils.contains(o, "point"))
                    point = o.getInt("point");
                // Unlike the other parsers, an empty date string is not skipped here.
                Date date = null;
                if (Utils.contains(o, "date"))
                    date = dateFormat.parse(o.getString("date"));



                PointHistory item = new PointHistory();
                item.setId(id);
                item.setTitle(title);
                item.setPoint(point);
                item.setDate(date);
                list.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return list;
    }

    /**
     * Title is HTML-decoded to plain text; point defaults to 0 and both dates default to null.
     */
    public static ArrayList<PendingPointHistory> parsePointPending(JSONArray array) {
        // Date-only pattern, shared by created_at and time_over.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        ArrayList<PendingPointHistory> list = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                String title = null;
                if (Utils.contains(o, "title"))
                    title = Html.fromHtml(o.getString("title")).toString();

                int point = 0;
                if (Utils.contains(o, "point"))
                    point = o.getInt("point");

                Date startTime = null;
                // An empty created_at or time_over is skipped.
                if ((Utils.contains(o, "created_at") && !o.getString("created_at").isEmpty()))
                    startTime = dateFormat.parse(o.getString("created_at"));

                Date endTime = null;
                if (Utils.contains(o, "time_over") && !o.getString("time_over").isEmpty())
                    endTime = dateFormat.parse(o.getString("time_over"));


                PendingPointHistory item = new PendingPointHistory();
                item.setTitle(title);
                item.setPoint(point);
                item.setCreatedAt(startTime);
                item.setTimeOver(endTime);
                list.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return list;
    }

    /**
     * For CardNumber, SerialNumber and status, a missing key and an empty value both end up as "",
     * so a caller cannot tell them apart.
     */
    public static ArrayList<InfoExchangePointHistory> parseExchangePointHistory(JSONArray array) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        ArrayList<InfoExchangePointHistory> list = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                String title = null;
                if (Utils.contains(o, "title"))
                    title = Html.fromHtml(o.getString("title")).toString();

                int point = 0;
                if (Utils.contains(o, "point"))
                    point = o.getInt("point");

                Date changeTime = null;
                // Checking for an empty ChangeTime keeps parse from throwing and aborting the rest
                // of the history.
                if(Utils.contains(o, "ChangeTime") && !o.getString("ChangeTime").isEmpty())
                    changeTime = dateFormat.parse(o.getString("ChangeTime"));

                String cardNumber = "";
                if(Utils.contains(o, "CardNumber") && !o.getString("CardNumber").isEmpty())
                    cardNumber = o.getString("CardNumber");

                String serialNumber = "";
                if(Utils.contains(o, "SerialNumber") && !o.getString("SerialNumber").isEmpty())
                    serialNumber = o.getString("SerialNumber");

                String status = "";
                if(Utils.contains(o, "status") && !o.getString("status").isEmpty())
                    status = o.getString("status");

                InfoExchangePointHistory item = new InfoExchangePointHistory();
                item.setTitle(title);
                item.setPoint(point);
                item.setChangeTime(changeTime);
                item.setCardNumber(cardNumber);
                item.setSerialNumber(serialNumber);
                item.setStatus(status);
                list.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return list;
    }

    /**
     * Builds News items with the title HTML-decoded and the creation time wrapped in a Calendar;
     * absent fields stay null and a missing NewsID becomes 0.
     */
    public static ArrayList<News> parseNews(JSONArray newsObject) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ArrayList<News> list = new ArrayList<News>();
        try {
            int newsID;
            for (int i = 0; i < newsObject.length(); i++) {
                JSONObject o = newsObject.getJSONObject(i);
                newsID = 0;
                if (Utils.contains(o, "NewsID"))
                    newsID = o.getInt("NewsID");

                String newsTitle = null;
                if (Utils.contains(o, "NewsTitle"))
                    newsTitle = Html.fromHtml(o.getString("NewsTitle")).toString();

                String newsImage = null;
                if (Utils.contains(o, "image"))
                    newsImage = o.getString("image");

                String newsUrl = null;
                if (Utils.contains(o, "url"))
                    newsUrl = o.getString("url");


                // A Calendar is created only when NewsTimeCreate exists; an empty or date-only
                // value throws ParseException under the full timestamp pattern and stops the loop.
                Calendar newsTime = null;
                if (Utils.contains(o, "NewsTimeCreate")) {
                    newsTime = Calendar.getInstance();
                    newsTime.setTime(dateFormat.parse(o.getString("NewsTimeCreate")));
                }

                News item = new News();
                item.setId(newsID);
                item.setTitle(newsTitle);
                item.setImage(newsImage, true);
                item.setUrl(newsUrl, true);
                item.setDate(newsTime);
                list.add(item);
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return list;
    }

    /**
     * The try sits inside the loop and catches only JSONException, so a malformed element is
     * recorded and skipped while the rest still parse. The name is stored as is, with no HTML
     * decoding.
     */
    public static ArrayList<Banner> parseBanners(JSONArray bannersObject) {
        ArrayList<Banner> list = new ArrayList<Banner>();
        int bannerId;
        for (int i = 0; i < bannersObject.length(); i++) {
            try {
                JSONObject o = bannersObject.getJSONObject(i);
                // Reset for each element, so an element with no id gets 0 and not the previous
                // banner's id.
                bannerId = 0;
                if (Utils.contains(o, "id"))
                    bannerId = o.getInt("id");

                String bannerTitle = null;
                if (Utils.contains(o, "name"))
                    bannerTitle = o.getString("name");

                String bannerImage = null;
                if (Utils.contains(o, "image"))
                    bannerImage = o.getString("image");

                String bannerLink = null;
                if (Utils.contains(o, "link"))
                    bannerLink = o.getString("link");

                Banner item = new Banner();
                item.setId(bannerId);
                item.setName(bannerTitle);
                item.setImage(bannerImage, true);
                item.setLink(bannerLink);

                list.add(item);
            } catch (JSONException e) {
                e.printStackTrace();
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }
        return list;
    }

}
