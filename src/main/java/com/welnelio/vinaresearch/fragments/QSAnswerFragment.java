/*
 * Shows one quick-survey question with its answers as radio buttons and posts the chosen answer.
 * The question arrives through update(), called either through OnQuickSurveyLoaded or from
 * onCreateView with the question that DoQuickSurveyFragment already holds. A successful post
 * without the error flag calls OnAnsweredQuickSurvey on the callback. onAttach takes that callback
 * from a host activity that implements the interface, and onCreate then replaces it with the first
 * DoQuickSurveyFragment found in the activity's fragment manager.
 */
package com.welnelio.vinaresearch.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.fragment.app.Fragment;

import com.android.volley.VolleyError;
import com.balysv.materialripple.MaterialRippleLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.welnelio.vinaresearch.MyApplication;
import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.events.OnQuickSurveyLoaded;
import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.logging.L;
import com.welnelio.vinaresearch.pojo.QQuestion;
import com.welnelio.vinaresearch.requestors.JsonRequestCallback;
import com.welnelio.vinaresearch.requestors.Requestor;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public class QSAnswerFragment extends Fragment implements OnQuickSurveyLoaded
{
    RadioGroup groupAnswer ;
    MaterialRippleLayout btnSubmit ;
    TextView question, limitedNote, txtSubmit, error;
    View disabledVisor;


    /**
     * The last question passed to update. submitAnswer reads its id.
     */
    private QQuestion qQuestion;

    OnAnsweredQSurvey callback ;

    private FirebaseAnalytics mFirebaseAnalytics ;

    public static QSAnswerFragment newInstance()
    {
        return new QSAnswerFragment() ;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        int total = getActivity().getSupportFragmentManager().getFragments().size() ;

        mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        for (int index = 0 ; index < total ; index ++)
        {
            // The first match wins. If none is found, callback keeps whatever onAttach set,
            // possibly null.
            if (getActivity().getSupportFragmentManager().getFragments().get(index) instanceof DoQuickSurveyFragment)
            {
                this.callback = (OnAnsweredQSurvey)getActivity().getSupportFragmentManager().getFragments().get(index) ;
                break ;
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_qsanswer, container , false) ;
        question = view.findViewById(R.id.question);
        limitedNote = view.findViewById(R.id.limited_note);
        groupAnswer = view.findViewById(R.id.answers) ;
        btnSubmit = view.findViewById(R.id.submit);
        txtSubmit = view.findViewById(R.id.txtSubmit);
        disabledVisor = view.findViewById(R.id.disabled);
        error = view.findViewById(R.id.quick_error);
        // A question loaded before this page existed was never pushed to it
        if (callback instanceof DoQuickSurveyFragment && ((DoQuickSurveyFragment) callback).question != null) update(((DoQuickSurveyFragment) callback).question);
        return  view ;
    }

    @Override
    public void onResume()
    {
        super.onResume() ;
        if (mFirebaseAnalytics == null) mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        Utils.GATracker(mFirebaseAnalytics, "screen_name", "Quick - Answer screen");
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }


    @Override
    public void update(QQuestion qQuestion) {
        // update() must run after onCreateView, because it writes into views bound there. Each
        // call replaces the buttons in groupAnswer.
        this.qQuestion = qQuestion;
        groupAnswer.removeAllViews();
        LinkedHashMap<Integer, String> answers = qQuestion.getQuestions();
        boolean canAnswer = qQuestion.isCanAnswer();
        //set question
        question.setText(qQuestion.getTitle());
        limitedNote.setText(qQuestion.getLimitedNote());
        limitedNote.setTextColor(getResources().getColor(R.color.error_color));

        // Note type 1 is drawn in blue; any other type keeps the error color.
        if (qQuestion.getLimitedNoteType() == 1) {
            limitedNote.setTextColor(getResources().getColor(R.color.blueDark));
        }
        txtSubmit.setBackgroundColor(Utils.getColor(getContext(), R.color.colorAccent));
        // When answering is not allowed, the submit button gets no listener and keeps the accent
        // background.
        if (canAnswer) submitListener();

        for (Map.Entry<Integer, String> answer : answers.entrySet())
        {
            AppCompatRadioButton radioButton = new AppCompatRadioButton(getActivity());
            radioButton.setText(answer.getValue());
            // The answer key is used as the view ID, so getCheckedRadioButtonId returns the answer
            // id itself. For answers {12:"Yes", 13:"No"} with "No" checked, 13 is posted as aid.
            radioButton.setId(answer.getKey());
            radioButton.setTextColor(Utils.getColor(getContext(), R.color.colorHeaderText));

            if (!canAnswer) {
                radioButton.setEnabled(false);
                // The visor is shown over the disabled answers.
                disabledVisor.setVisibility(View.VISIBLE);
            } else {
                radioButton.setEnabled(true);
            }
            groupAnswer.addView(radioButton);
        }
    }

    private void submitListener(){
        txtSubmit.setBackgroundResource(R.drawable.rounded_2dp_primary);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int answerId = groupAnswer.getCheckedRadioButtonId();
                // -1 means nothing is checked, so a toast asks for a choice and nothing is posted.
                if (answerId < 0) {
                    if (getContext() != null) L.t(getContext(), getContext().getResources().getString(R.string.message_choose_answer));
                } else {
                    submitAnswer(answerId);
                }
            }
        });
    }

    private void submitAnswer(int answerId)
    {
        HashMap<String, String> params = new HashMap<>();
        params.put("qid", String.valueOf(qQuestion.getId()));
        params.put("aid", String.valueOf(answerId));
        Requestor.post("https://panel.example/public/api/quick-survey", params, getContext(), new JsonRequestCallback()
        {
            @Override
            public void onSuccess(JSONObject response)
            {
                Utils.GATracker(mFirebaseAnalytics, "Quick", "Answer");
                // An error flag shows the server's message in the error view. Otherwise the
                // callback is told the question was answered.
                if (response.optBoolean("error")) {
                    String message = response.optString("message") ;
                    error.setText(message);
                    error.setVisibility(View.VISIBLE);
                } else {
                    if (callback != null) callback.OnAnsweredQuickSurvey();
                }
                // Shown after every successful response, with or without the error flag.
                disabledVisor.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(VolleyError error)
            {

            }
        });
    }

    @Override
   public void onAttach(Context context)
    {
        super.onAttach(context);
        // onAttach runs before onCreate, so a DoQuickSurveyFragment found in onCreate replaces the
        // callback set here.
        if (context instanceof  OnAnsweredQSurvey) this.callback = (OnAnsweredQSurvey)getActivity() ;
    }

    /**
     * Implemented by the receiver of answers. It is called once per post that the server accepts
     * without an error flag.
     */
    public interface OnAnsweredQSurvey
    {
        void OnAnsweredQuickSurvey() ;
    }


}
