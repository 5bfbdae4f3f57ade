/*
 * Builds the final registration payload from the locally stored first-survey answers and posts it
 * to the server as soon as the view is created. setData reads the stored answer map and rewrites
 * it into form fields: it reformats the birthday, spreads space-separated child and family values
 * over numbered or named keys, and turns stored list positions into option values.
 * sendFinishRegisterInfo trims the map, posts it, and on a success or server-error reply updates
 * the activity's progress, shows the message and clears the stored answers. The button restarts
 * MainActivity in a fresh task, and the back key empties the whole fragment back stack.
 */
package com.welnelio.vinaresearch.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welnelio.vinaresearch.MyApplication;
import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.activities.FirstSurveyActivity;
import com.welnelio.vinaresearch.activities.MainActivity;
import com.welnelio.vinaresearch.database.DBFirstSurvey;
import com.welnelio.vinaresearch.database.DBUtils;
import com.welnelio.vinaresearch.database.JsonKeyValue;
import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.logging.L;
import com.welnelio.vinaresearch.requestors.JsonRequestCallback;
import com.welnelio.vinaresearch.requestors.Requestor;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FirstSurveyFinishFragment extends Fragment {
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Parallel to LIST_ID_CHANGE_POSITION: the column at index i is resolved with the question id
     * at the same index, so "career" pairs with 8 and "province" with 1; both arrays must keep the
     * same length and order, since setData walks them with one index.
     */
    final String[] LIST_COLUMN_CHANGE_POSITION = new String[]{"career","occupation","province", "county", "ward",
            "ownIncome", "incomeOfFamily", "studyLevel", "duty", "homeModel"};
    final Integer[] LIST_ID_CHANGE_POSITION = new Integer[]{8,9,1,2,3,12,13,7,6,5};
    TextView tvConfirmMessage;
    TextView tvConfirmResult;
    DBFirstSurvey dbFirstSurveyData = new DBFirstSurvey();
    FirstSurveyActivity firstSurveyActivity = new FirstSurveyActivity();
    /**
     * Used only by setData to split the parsed birthday into day, month and year.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Holds the map built by setData; the success callback later reads the user name from it.
     */
    HashMap<String, String> params;

    public FirstSurveyFinishFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_first_survey_finish, container, false);
        tvConfirmResult = view.findViewById(R.id.confirm_result);
        tvConfirmMessage = view.findViewById(R.id.confirm_message);
        TextView btnGoToSurvey = view.findViewById(R.id.goto_survey_page);
        // setData returns null when the stored birthday fails to parse; nothing is sent then, and
        // the progress bar and the result show the failure.
        params = setData();
        if (params != null) {
            sendFinishRegisterInfo(params);
        } else {
            firstSurveyActivity.onProgressFail();
            tvConfirmResult.setText(R.string.error_birthday);
        }
        btnGoToSurvey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), MainActivity.class);
                intent.putExtra("pageID",1);
                intent.putExtra("isRedirect", true);
                // NEW_TASK together with CLEAR_TASK drops the survey activity and anything under
                // it, so MainActivity starts alone, opened on pageID 1 with the isRedirect flag.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        });
        return view;
    }

    /**
     * last step as submit data into servers
     * */
    private void sendFinishRegisterInfo(final HashMap<String, String> params)
    {
        // get returns null both when the key is absent and when it maps to null, so a null phone
        // number is never posted.
        if(params.get("cellPhoneNumber") == null)
        {
            params.remove("cellPhoneNumber");
        }
        if (params.get("password") == null)
        {
            params.remove("password");
        }
        else
        {
            // When a password is present it is also sent a second time under rePassword with the
            // same value.
            params.put("rePassword", params.get("password"));
        }
        // The outcome arrives in exactly one of the two callbacks below; nothing after this call
        // waits for it.
        Requestor.post("https://vinaresearch.net/public/api/user/change-information",
                params, getContext(), new JsonRequestCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        try {
                            // Success needs a "success" key that is true; a reply that has neither
                            // that nor an "error" key changes no text or progress and keeps the
                            // stored answers.
                            if (Utils.contains(result, "success")
                                    && result.getBoolean("success")) {
                                if(Utils.contains(result, "data")) {
                                    String message = result.getJSONObject("data").getString("message");
                                    // An empty server message leaves the result text as laid out.
                                    if (!message.isEmpty())
                                        tvConfirmResult.setText(message);
                                }
                                Utils.logCompletedRegistrationEvent();
                                firstSurveyActivity.onProgressDone();
                                // The user name is read under "usernames", the key the wizard saves
                                // it under, from the submitted map.
                                Utils.setUserName(params.get("usernames"));
                                MyApplication.saveToPreferences("requestInfo", false);
                                // The reply can arrive after the fragment is detached, when
                                // getContext returns null, so the confirmation text is only shown
                                // while attached.
                                if(getContext() != null)
                                    L.t(getContext(), getContext().getResources().getString(R.string.success_finish_register));
                                // Both callbacks are empty, so this refresh's result is not
                                // handled here.
                                MyApplication.getMeApiInfoWithTTL(getContext(), -1L,
                                        new JsonRequestCallback() {
                                            @Override
                                            public void onError(VolleyError error) { }

                                            @Override
                                            public void onSuccess(JSONObject result) { }
                                        });
                                // Stored answers are cleared only after the server replies with
                                // success or an error, not on a network failure.
                                dbFirstSurveyData.removeData();
                            } else if (Utils.contains(result, "error")) {
                                firstSurveyActivity.onProgressFail();
                                // The server sends its error text as a JSON array under "message",
                                // which is joined into one string for display.
                                String strMessage = Utils.getErrorMessageFromServer(result.getJSONArray("message"));
                                tvConfirmResult.setText(strMessage);
                                dbFirstSurveyData.removeData();
                            }
                        } catch (JSONException e) {
                            // A malformed reply leaves progress and text untouched; the exception
                            // is only printed and sent to Crashlytics.
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // The answers are kept, so the next opening of the survey sends them again.
                        firstSurveyActivity.onProgressFail();
                        // Reached on a network or HTTP failure, before any reply body is parsed.
                        tvConfirmResult.setText(R.string.error_unexpected);
                    }
                });
    }

    /**
     * Returns the stored answers rewritten into server fields, or null only when the birthday
     * fails to parse; every other exception in here, such as a bad number, is not caught.
     */
    private HashMap<String, String> setData(){
        try {
            HashMap<String, String> data = dbFirstSurveyData.getData();
            Date date;
            // String.valueOf turns a missing birthday into the text "null", which then goes to the
            // parser.
            date = Utils.StringToDate(String.valueOf(data.get("birthday")), null);

            calendar.setTime(date);
            String year = String.valueOf(calendar.get(Calendar.YEAR));
            // Calendar.MONTH counts from zero, hence the +1; 5 March 1990 becomes "5/3/1990",
            // without zero padding.
            String month = String.valueOf(calendar.get(Calendar.MONTH) + 1);
            String day = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
            data.remove("birthday");
            data.put("birthday", day + "/" + month + "/" + year);
            // Stored as one space-separated string; "a b" yields childBirthday_1 = "a" and
            // childBirthday_2 = "b", while the original childBirthday_ key stays in the map.
            String[] listBirthday_ = String.valueOf(data.get("childBirthday_")).split(" ");
            int index = 0;
            for (String childBirthday : listBirthday_) {
                index += 1;
                data.remove("childBirthday_" + index);
                data.put("childBirthday_" + index, childBirthday);
            }
            // Same splitting as the child birthdays, giving childGender_1, childGender_2 and so
            // on.
            String[] listChildGender_ = String.valueOf(data.get("childGender_")).split(" ");
            index = 0;
            for (String childGender : listChildGender_) {
                index += 1;
                data.remove("childGender_" + index);
                data.put("childGender_" + index, childGender);
            }
            // The stored value is a position in DBUtils.TIME_USE_INTERNET; it is replaced by that
            // entry's value, so "2" becomes the value of the third entry.
            JsonKeyValue timeUseInternet = DBUtils.TIME_USE_INTERNET().get(Integer.parseInt(data.get("timeUseInternet")));
            data.put("timeUseInternet", timeUseInternet.getValue());
            // Each listed column holds a list position; getDataValue maps it with the matching
            // question id, and the result is stored as text through String.valueOf.
            for(index = 0; index < LIST_COLUMN_CHANGE_POSITION.length; index++) {
                data.put(LIST_COLUMN_CHANGE_POSITION[index], String.valueOf(firstSurveyActivity
                        .getDataValue(LIST_ID_CHANGE_POSITION[index], Integer.parseInt(data.get(LIST_COLUMN_CHANGE_POSITION[index])), getContext())));
            }
            //case smart phone
            String smartPhone_data = "";
            // Position 0 sends "1", 1 sends "2", 2 sends both codes joined as "1|2"; any other
            // position sends an empty string.
            switch (Integer.parseInt(data.get("smartPhone")))
            {
                case 0:
                    smartPhone_data = "1";
                    break;
                case 1:
                    smartPhone_data = "2";
                    break;
                case 2:
                    smartPhone_data = "1|2";
                    break;
                default:
                    break;
            }
            data.put("smartPhone", smartPhone_data);
            // Six space-separated counts in a fixed order, e.g. "1 2 0 3 0 0" gives spouse 1,
            // father_mother 2 and children 3; fewer than six parts throws outside the caught
            // ParseException.
            String[] familyMembers = String.valueOf(data.get("memberOfFamily")).split(" ");
            data.put("spouse", familyMembers[0]);
            data.put("father_mother", familyMembers[1]);
            data.put("grandparent",familyMembers[2]);
            data.put("children",familyMembers[3]);
            data.put("grandson",familyMembers[4]);
            data.put("other_person",familyMembers[5]);
            // Added to every payload this method builds.
            data.put("app", "true");
            return data;
        } catch (ParseException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Falls back to the application's default instance if onCreate did not set one.
        if (mFirebaseAnalytics == null)
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        Utils.GATracker(mFirebaseAnalytics, FirebaseAnalytics.Param.SCREEN_NAME, "Signup - Finish Register");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getView is null when onCreateView returned no view, and then no key handling is set up.
        if (getView() == null) {
            return;
        }
        // Focus in touch mode is needed for the view's key listener to receive the back key.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                   // Pops every entry with POP_BACK_STACK_INCLUSIVE; the listener runs for both
                   // key-down and key-up, and returning true consumes every key, not only back.
                   getActivity().getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                return true;
            }
        });
    }
}
