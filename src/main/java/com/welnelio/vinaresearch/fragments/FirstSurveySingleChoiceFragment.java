/*
 * Shows one single-choice question of the first survey, picking its answer list by question id,
 * pre-selecting the stored answer and scrolling to it. The question id, text and data key are
 * static, so newInstance must run before the view is created, and the latest call applies to any
 * instance built afterwards. County, ward and occupation lists are derived from the stored
 * province, county and career positions, so those answers must already be saved. saveData and
 * removeData write to the shared DBFirstSurvey store.
 */
package com.welnelio.vinaresearch.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.activities.FirstSurveyActivity;
import com.welnelio.vinaresearch.adapters.FirstSurveySingleChoiceAdapter;
import com.welnelio.vinaresearch.database.Career;
import com.welnelio.vinaresearch.database.County;
import com.welnelio.vinaresearch.database.DBFirstSurvey;
import com.welnelio.vinaresearch.database.DBUtils;
import com.welnelio.vinaresearch.database.FamilyIncome;
import com.welnelio.vinaresearch.database.Gender;
import com.welnelio.vinaresearch.database.HomeModel;
import com.welnelio.vinaresearch.database.IndividualIncome;
import com.welnelio.vinaresearch.database.IndividualPosition;
import com.welnelio.vinaresearch.database.JsonKeyValue;
import com.welnelio.vinaresearch.database.MaritalStatus;
import com.welnelio.vinaresearch.database.Occupation;
import com.welnelio.vinaresearch.database.Province;
import com.welnelio.vinaresearch.database.StudyLevel;
import com.welnelio.vinaresearch.database.Ward;

import java.util.ArrayList;

public class FirstSurveySingleChoiceFragment extends Fragment {
    TextView tvQuestion;
    /**
     * Static, so it refers to the list of the most recently created view.
     */
    static ListView lvAnswerItem;
    private static String question;
    ArrayList<JsonKeyValue> records;
    String[] items;
    private static int currentQuestionID;
    /**
     * Storage key for the current question; because it is static, saveData writes under the key of
     * the last view created, and ids without a case keep the previous key.
     */
    private static String dataColumnKey;
    private static final DBFirstSurvey dbFirstSurveyData = new DBFirstSurvey();
    private final FirstSurveyActivity firstSurveyActivity = new FirstSurveyActivity();
    final Context context = getContext();
    String key;
    View view;
    /**
     * Values go into static fields rather than arguments, so they do not travel with the instance.
     */
    public static FirstSurveySingleChoiceFragment newInstance(int questionID, String strQuestion) {
        currentQuestionID = questionID;
        question = strQuestion;
        return new FirstSurveySingleChoiceFragment();
    }

    public FirstSurveySingleChoiceFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.first_survey_single_choice, container, false);
        // Each id selects an answer source and storage key; ids such as 4 or 10 fall to the
        // default and get an empty list.
        switch (currentQuestionID) {
            case 0:
                dataColumnKey = "married";
                records = new MaritalStatus(getContext()).getData();
                key = "married";
                break;
            case 1:
                dataColumnKey = "province";
                records = new Province(getContext()).getData();
                key = "province";
                break;
            case 2:
                dataColumnKey = "county";
                County county = new County(getContext());
                // The stored province answer is a position in the Province list; its record's id
                // selects the counties.
                int provincePosition = dbFirstSurveyData.getValueDataInt("province");
                records = county.getByProvinceId(new Province(getContext()).getData().get(provincePosition).getId());
                if (records == null)
                {
                    items = new String[0];
                }
                key = "county";
                break;
            case 3:
                dataColumnKey = "ward";
                Ward ward = new Ward(getContext());
                int savedProvincePosition = dbFirstSurveyData.getValueDataInt("province");
                int savedCountyPosition = dbFirstSurveyData.getValueDataInt("county");
                County district = new County(getContext());
                Province province = new Province(getContext());
                // Chain: stored province position to province id, its county list, the county at
                // the stored position, that county's id, then its wards.
                records = ward.getByCountyId(district.getByProvinceId(province.getData().get(savedProvincePosition).getId()).get(savedCountyPosition).getId());
                if (records == null)
                {
                    items = new String[0];
                }
                key = "ward";
                break;
            case 18:
                dataColumnKey = "smartPhone";
                // The finish step maps the stored positions 0, 1 and 2 of this list to the codes
                // it sends.
                records = DBUtils.SMARTPHONE_TYPE();
                key = "numberComputer";
                break;
            case 5:
                dataColumnKey = "homeModel";
                records = new HomeModel(getContext()).getData();
                key = "homeModel";
                break;
            case 6:
                dataColumnKey = "duty";
                records = new IndividualPosition(getContext()).getData();
                key = "duty";
                break;
            case 7:
                dataColumnKey = "studyLevel";
                records = new StudyLevel(getContext()).getData();
                key = "studyLevel";
                break;
            case 8:
                dataColumnKey = "career";
                records = new Career(getContext()).getData();
                key = "career";
                break;
            case 9:
                dataColumnKey = "occupation";
                Occupation occupation = new Occupation(getContext());
                int careerPosition = dbFirstSurveyData.getValueDataInt("career");
                // Occupations are filtered by the career record at the stored career position.
                records = occupation.getByCareerId(new Career(getContext()).getData().get(careerPosition).getId());
                if (records == null)
                {
                    items = new String[0];
                }
                key = "occupation";
                break;
            case 12:
                dataColumnKey = "ownIncome";
                records = new IndividualIncome(getContext()).getData();
                key = "ownIncome";
                break;
            case 13:
                dataColumnKey = "incomeOfFamily";
                records = new FamilyIncome(getContext()).getData();
                key = "incomeOfFamily";
                break;
            case 14:
                dataColumnKey = "timeUseInternet";
                records = DBUtils.TIME_USE_INTERNET();
                key = "timeUseInternet";
                break;
            case 23:
                dataColumnKey = "gender";
                records = new Gender(getContext()).getData();
                key = "Gender";
                break;
            default:
                records = new ArrayList<>();
                break;
        }
        int bufferPosition;
        // getValueDataInt throws when no answer is stored; button 2 is then hidden and -1 means
        // nothing to pre-select or scroll to.
        try {
            bufferPosition = dbFirstSurveyData.getValueDataInt(dataColumnKey);
            firstSurveyActivity.setVisibilityForButton(2, true);
        } catch (Exception e) {
            firstSurveyActivity.setVisibilityForButton(2, false);
            bufferPosition = -1;
        }
        final int finalCurrentAnswerPosition = bufferPosition;
        // Display values keep record order, so a list position equals the record index that is
        // saved.
        items = new String[records.size()];
        for(int i=0; i<records.size();i++)
        {
            items[i] = records.get(i).getValue();
        }

        tvQuestion = view.findViewById(R.id.first_survey_question);
        tvQuestion.setText(question);
        lvAnswerItem = view.findViewById(R.id.list_answer);
        FirstSurveySingleChoiceAdapter adapter = new FirstSurveySingleChoiceAdapter(getActivity(), items, bufferPosition, dataColumnKey, currentQuestionID);
        lvAnswerItem.setAdapter(adapter);

        if (finalCurrentAnswerPosition != -1) {
            // Posting defers the scroll until the list has its adapter and can lay out its rows;
            // without an answer no scroll happens.
            lvAnswerItem.post(new Runnable() {
                @Override
                public void run() {
                    lvAnswerItem.smoothScrollToPosition(finalCurrentAnswerPosition);
                }
            });
        }

        return view;
    }

    /**
     * lets load data for next question */
    public void moveToNextQuestion() {
        // Navigation is handled by the activity.
        firstSurveyActivity.moveToNextQuestion();
    }

    /**
     * save the choice for the current question under its data key.
     * */
    public void saveData(int choice) {
        // The choice is a list position, stored under the static current key.
        dbFirstSurveyData.insert(dataColumnKey, choice);
    }

    public void removeData(String dataKey) {
        // Removes by the given key, not by the current question's key.
        dbFirstSurveyData.removeAnswer(dataKey);
    }
}
