/*
 * Shows a quick survey's vote counts as one row per answer with a bar and a percentage, plus the
 * server's reasons when the member cannot answer. The question arrives through update, called as
 * an OnQuickSurveyLoaded listener, or is copied from a DoQuickSurveyFragment already in the
 * activity when the view is created. Drawing happens in show, which needs the views from
 * onCreateView, so update only stores the question until they exist and onViewCreated draws it
 * then.
 */
package com.welnelio.vinaresearch.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welnelio.vinaresearch.MyApplication;
import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.events.OnQuickSurveyLoaded;
import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.pojo.QQuestion;

import java.util.Map;

/**
 * Results tab of a quick survey: the votes per answer with their share, and the server's reasons
 * when the question cannot be answered.
 */
public class QSResultFragment extends Fragment implements OnQuickSurveyLoaded {
    /**
     * These views stay null until onCreateView; update uses answers being null to tell that the
     * view is not built yet.
     */
    private TextView question, errors;
    private LinearLayout answers;
    private QQuestion qQuestion;
    private FirebaseAnalytics mFirebaseAnalytics;

    public static QSResultFragment newInstance() {
        return new QSResultFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qs_result, container, false);
        question = view.findViewById(R.id.qs_result_question);
        answers = view.findViewById(R.id.qs_result_answers);
        errors = view.findViewById(R.id.qs_result_errors);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A question loaded before this page existed was never pushed to it; one pushed before the
        // view existed is drawn now.
        for (Fragment f : getActivity().getSupportFragmentManager().getFragments())
            if (qQuestion == null && f instanceof DoQuickSurveyFragment) qQuestion = ((DoQuickSurveyFragment) f).question;
        if (qQuestion != null) show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The analytics instance is fetched once and reused, but a screen view is logged on every
        // resume, so coming back to this tab counts again.
        if (mFirebaseAnalytics == null) mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        Utils.GATracker(mFirebaseAnalytics, "screen_name", "Quick - Result screen");
    }

    @Override
    public void update(QQuestion question) {
        this.qQuestion = question;
        if (answers != null) show();
    }

    /**
     * Rebuilds the whole tab from qQuestion; removeAllViews runs first so that a second update
     * replaces the rows instead of adding to them.
     */
    private void show() {
        question.setText(qQuestion.getTitle());
        answers.removeAllViews();
        int total = 0;
        for (Integer voted : qQuestion.getResult().values()) total += voted;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (Map.Entry<String, Integer> entry : qQuestion.getResult().entrySet()) {
            int voted = entry.getValue();
            // Each share is rounded on its own, so votes 1 and 2 of 3 read 33 and 67, but three
            // answers with 1 vote each read 33 three times, 99 in all; a total of 0 gives 0
            // instead of dividing by zero.
            int percent = total == 0 ? 0 : Math.round(voted * 100f / total);
            View row = inflater.inflate(R.layout.item_qs_result, answers, false);
            ((TextView) row.findViewById(R.id.qs_result_answer)).setText(entry.getKey());
            ((ProgressBar) row.findViewById(R.id.qs_result_bar)).setProgress(percent);
            ((TextView) row.findViewById(R.id.qs_result_count)).setText(getString(R.string.qs_result_votes, voted, percent));
            answers.addView(row);
        }
        if (!qQuestion.isCanAnswer() && qQuestion.getErrorMessage() != null && !qQuestion.getErrorMessage().isEmpty()) {
            errors.setText(TextUtils.join("\n", qQuestion.getErrorMessage()));
            errors.setVisibility(View.VISIBLE);
        } else {
            errors.setVisibility(View.GONE);
        }
    }
}
