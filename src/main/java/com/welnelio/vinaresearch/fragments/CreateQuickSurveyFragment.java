/*
 * Lets the user write a question with a variable list of answer rows and post it as a quick
 * survey. Answer rows are inflated into answerContainer ahead of its trailing add button. Each row
 * has a remove button that is visible only while the row's text is non-empty. Tapping save in the
 * custom action bar first runs isValidSurvey, which fills the question and answers fields, and
 * only then builds the POST body from them. A successful response resets the form through
 * clearInputs; otherwise the server's message or a generic error appears in a snackbar.
 */
package com.welnelio.vinaresearch.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.volley.VolleyError;
import com.balysv.materialripple.MaterialRippleLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welnelio.vinaresearch.MyApplication;
import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.extras.CustomActionBar;
import com.welnelio.vinaresearch.extras.LoadingDialog;
import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.requestors.JsonRequestCallback;
import com.welnelio.vinaresearch.requestors.Requestor;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateQuickSurveyFragment extends Fragment {

    FragmentManager fragmentManager;
    CustomActionBar actionBar;
    EditText txtQuestion;
    MaterialRippleLayout btnAddAnswer;
    LinearLayout answerContainer;
    /**
     * Compared with the container's child count, which includes the add button, so 3 means two
     * answer rows; a row can be deleted only while more than two rows exist.
     */
    final int LEAST_ANSWERS = 3;
    /**
     * Filled by isValidSurvey and read by the save handler, so they hold the last validated input;
     * answers is each non-empty answer followed by a newline.
     */
    String question = "", answers = "";
    private FirebaseAnalytics mFirebaseAnalytics;

    public CreateQuickSurveyFragment() {
    }

    public static CreateQuickSurveyFragment newInstance() {
        return new CreateQuickSurveyFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        }
        fragmentManager = getActivity().getSupportFragmentManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_quick_survey, container, false);
        // The status bar turns dark blue while this screen is shown; onDetach sets it back to the
        // primary dark colour.
        getActivity().getWindow().setStatusBarColor(Utils.getColor(getContext(), R.color.blueDark));

        answerContainer = view.findViewById(R.id.quick_answer_container);
        btnAddAnswer = view.findViewById(R.id.btn_add_answer);
        txtQuestion = view.findViewById(R.id.txt_quick_question);


        actionBar = new CustomActionBar(view, getActivity(), new CustomActionBar.SaveCallback() {
            @Override
            public void click() {
                Utils.hideKeyBoard(getActivity());
                // Validation must run before the map is built, because it is what writes the
                // question and answers fields sent below.
                if (!isValidSurvey()) {
                    Utils.createSnackBar(view, R.string.error_input_question_ansers).show();
                    return;
                }
                HashMap<String, String> pairs = new HashMap<>();
                pairs.put("question", question);
                pairs.put("answers", answers);
                final LoadingDialog loadingDialog = new LoadingDialog(getActivity());
                loadingDialog.setTitle(getResources().getString(R.string.title_sending));
                loadingDialog.setCancelable(true);
                loadingDialog.showDialog();
                Requestor.post("https://api.example/public/api/quick-survey/create", pairs, getContext(), new JsonRequestCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        loadingDialog.hideDialog();
                        if (mFirebaseAnalytics == null) {
                            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
                        }
                        // The event is logged before the isAdded check, so it is recorded even
                        // when the fragment has left its activity; the work after the check needs
                        // resources and a view.
                        Utils.GATracker(mFirebaseAnalytics, "quick", "quick");
                        if (!isAdded()) return;
                        try {
                            String message = null;

                            // A response with success true clears the form; one with error true
                            // shows the server's own message instead.
                            if (Utils.contains(response, "success") && response.getBoolean("success")) {
                                message = getResources().getString(R.string.message_created_quick_survey);
                                clearInputs();
                            } else if (Utils.contains(response, "error") && response.getBoolean("error")) {
                                message = response.getString("message");
                            }

                            Utils.createSnackBar(getView(), message).show();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        loadingDialog.hideDialog();
                        if (isAdded()) Utils.createSnackBar(getView(), R.string.error_unexpected).show();
                    }
                });
            }
        });

        actionBar.setTitle(getResources().getString(R.string.title_create_quick));
        actionBar.showSaveButton();
        actionBar.setBtnSaveTitle(getResources().getString(R.string.title_send));
        actionBar.setBackgroundColor(Utils.getColor(getContext(), R.color.color_info));
        actionBar.setBackIcon(R.drawable.ic_close_white_24dp);

        btnAddAnswer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With two rows plus the add button the child count is 3, so the new row's hint
                // ends in 3, matching its place in the list.
                String hint = getResources().getString(R.string.hint_answer) + " " + answerContainer.getChildCount();
                inflateEditRow(hint);
            }
        });

        // Two rows start on screen, the minimum that the remove button keeps.
        inflateEditRow(getString(R.string.hint_answer) + " 1");
        inflateEditRow(getString(R.string.hint_answer) + " 2");

        // Each inflateEditRow call takes focus for its new field, so without this the second row
        // would end up focused instead of the first.
        answerContainer.getChildAt(0).requestFocus();


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        }
        Utils.GATracker(mFirebaseAnalytics, FirebaseAnalytics.Param.SCREEN_NAME, "Quick - Create quick survey screen");
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        getActivity().getWindow().setStatusBarColor(Utils.getColor(getContext(), R.color.colorPrimaryDark));
        Utils.hideKeyBoard(getActivity());
    }

    /**
     * Builds one answer row with the given hint and inserts it into answerContainer just before
     * the add button; the new field takes focus.
     */
    private void inflateEditRow(String hint) {
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout params are set explicitly below, with a 16dp
        // bottom margin between rows.
        View view = inflater.inflate(R.layout.item_quick_answer, null);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, Utils.DpToPx(16));
        view.setLayoutParams(params);

        final ImageButton btnRemoveRow = view.findViewById(R.id.btn_remove);
        final EditText editText = view.findViewById(R.id.txt_quick_answer);
        editText.setHint(hint);

        // Starts hidden because a new row is empty; the watcher below shows it once text is typed
        // and hides it again when the text is cleared.
        btnRemoveRow.setVisibility(View.INVISIBLE);

        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString().isEmpty()) {
                    btnRemoveRow.setVisibility(View.INVISIBLE);
                } else
                    btnRemoveRow.setVisibility(View.VISIBLE);
            }
        });

        btnRemoveRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Example: three rows plus the add button give 4 children, more than 3, so the row
                // is removed; with two rows the count is 3 and the row's text is cleared instead.
                // The button's direct parent is taken to be the row.
                if (answerContainer.getChildCount() > (LEAST_ANSWERS)) {
                    answerContainer.removeView((View) v.getParent());
                } else {
                    editText.setText(null);
                }
            }
        });

        // The last child is the "add answer" button, so new rows go before it
        answerContainer.addView(view, answerContainer.getChildCount() - 1);
    }

    /**
     * Returns true only when the question is non-empty and at least two answer rows hold text, and
     * as a side effect stores the texts to send.
     */
    private boolean isValidSurvey() {
        // Both fields are reset first so a failed check never leaves values from an earlier call.
        question = "";
        answers = "";
        // Check nội dung câu hỏi
        if (txtQuestion.getText().toString().isEmpty()) return false;

        question = txtQuestion.getText().toString();

        // check số lượng câu trả lời
        boolean isLeastAnswer = false;
        int counterAnswer = 0;
        // The last child is the add button, so it is left out of the scan.
        for (int i = 0; i < answerContainer.getChildCount() - 1; i++) {
            View child = answerContainer.getChildAt(i);
            String answerText = ((EditText) child.findViewById(R.id.txt_quick_answer)).getText().toString();
            if (!answerText.isEmpty()) {
                // Text is not trimmed, so a row holding only spaces counts as an answer. Example:
                // rows A, empty, B give A and B each followed by a newline, and a count of 2,
                // which makes the survey valid.
                answers += answerText + "\n";
                counterAnswer++;
            }

            // Once two answers are counted the flag stays true; later rows are still appended to
            // answers.
            if (counterAnswer < 2) continue;

            isLeastAnswer = true;
        }

        return isLeastAnswer;
    }

    /**
     * Resets the form after a successful send: the question is emptied and exactly two empty
     * answer rows remain.
     */
    private void clearInputs() {
        // Clear question input
        txtQuestion.setText(null);

        // Clear answers input
        for (int i = (answerContainer.getChildCount() - 1) - 1; i >= 0; i--) {
            // Walks the rows from last to first so removals don't shift indices still to be
            // visited. Example: four rows plus the button give 5 children, so i starts at 3,
            // removes rows 3 and 2, then clears rows 1 and 0.
            if (i > 1) {
                answerContainer.removeViewAt(i);
                continue;
            } else {
                EditText answer = answerContainer.getChildAt(i).findViewById(R.id.txt_quick_answer);
                answer.setText(null);
            }
        }

    }
}
