/*
 * Drives the profile survey wizard end to end against the test server, as a member with no profile
 * yet. The two @Before methods repoint the fragments' shared static answer store at a fresh
 * database and reset the server's member to a new one with a token in preferences. The answer
 * helper feeds ANSWERS one question at a time, waiting each time until the wizard shows that
 * question's text. It picks the input route by answer type and question id: list rows, the family
 * form, the date picker, or text fields with the phone-code dialog. The tests then check what the
 * server stored, where a restarted wizard resumes, and how failures and invalid input are shown.
 */
package com.welnelio.vinaresearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.PhoneAuthProvider;
import com.welnelio.vinaresearch.activities.FirstSurveyActivity;
import com.welnelio.vinaresearch.activities.MainActivity;
import com.welnelio.vinaresearch.database.DBFirstSurvey;
import com.welnelio.vinaresearch.database.Database;
import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.fragments.FirstSurveyEditTextFragment;
import com.welnelio.vinaresearch.fragments.FirstSurveyFamilyMember;
import com.welnelio.vinaresearch.fragments.FirstSurveySingleChoiceFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** The profile survey wizard (FirstSurveyActivity) of a member who has not given a profile yet. */
public class ProfileSurveyTest extends AppTest {
    /** The answers, in the order that the wizard asks: question id, then the answer. */
    private static final Object[][] ANSWERS = {{19, "maithanh"}, {20, "Nguyễn Thanh Mai"}, {21, "0987654321"},
            {22, "matkhau456"}, {23, 1}, {24, "21/05/1990"}, {0, 0}, {6, 0}, {7, 4}, {8, 2}, {9, 0}, {1, 0}, {2, 1},
            {3, 0}, {4, "15 Xuân Thủy"}, {5, 1}, {10, "0 2 0 0 0 0"}, {12, 1}, {13, 2}, {14, 1}, {15, "1"},
            {16, "2"}, {17, "1"}, {18, 1}};
    private JSONObject member;

    /**
     * The wizard's fragments keep the answers' database in static fields, which outlive the app of
     * the test that loaded them: they are pointed at this test's database, as in a new process.
     */
    @Before
    public void aNewProcess() throws Exception {
        // A DBFirstSurvey is read through Database's fields below, so its mHelper and mDatabase
        // are the connections that the shared instances take over.
        DBFirstSurvey fresh = new DBFirstSurvey();
        // Each of these three fragment classes has its own static dbFirstSurveyData, and each one
        // is repointed.
        for (Class<?> type : new Class<?>[]{FirstSurveyEditTextFragment.class, FirstSurveySingleChoiceFragment.class, FirstSurveyFamilyMember.class}) {
            Field field = type.getDeclaredField("dbFirstSurveyData");
            field.setAccessible(true);
            // The field is static, so it is read with a null receiver, and the instance it holds
            // is the one that is changed in place.
            Object shared = field.get(null);
            for (String name : new String[]{"mHelper", "mDatabase"}) {
                Field connection = Database.class.getDeclaredField(name);
                connection.setAccessible(true);
                connection.set(shared, connection.get(fresh));
            }
        }
    }

    @Before
    public void aNewMember() throws Exception {
        // The first server member is made an initial user with no phone number and no password, so
        // the wizard starts from its first question and asks for both.
        member = server.data().getJSONArray("members").getJSONObject(0);
        member.put("isInitialUser", true).put("isHavePhoneNumber", false).put("isHavePassword", false);
        // Removing profile 1001 lets theMemberAnswersEveryQuestionAndGoesHome check that the
        // profile it reads back was written by this run.
        server.data().getJSONObject("profiles").remove("1001");
        MyApplication.saveToPreferences("Token", server.signIn("thanhmai"));
    }

    @Test
    public void theMemberAnswersEveryQuestionAndGoesHome() throws Exception {
        // The wizard is reached the way a member reaches it: from the account page's
        // change-information menu, then the dialog's positive button.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.drawer_account));
        // The menu item is clicked only once the account page shows the signed-in user name, so
        // the page has loaded first.
        waitFor(() -> "thanhmai".equals(this.<TextView>view(home, R.id.info_username).getText().toString()));
        shadowOf(home).clickMenuItem(R.id.mn_change_information);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        FirstSurveyActivity survey = next(FirstSurveyActivity.class);
        // All 24 answers are given, so the last one submits the whole profile.
        answer(survey, ANSWERS.length);

        waitFor(() -> survey.findViewById(R.id.confirm_result) != null);
        TextView result = view(survey, R.id.confirm_result);
        // The expected confirmation is the server's own profileSaved message, not an app string.
        String saved = server.message("profileSaved");
        waitFor(() -> saved.equals(result.getText().toString()));
        JSONObject profile = server.data().getJSONObject("profiles").getJSONObject("1001");
        assertEquals("maithanh", member.getString("UserName"));
        assertEquals("maithanh", Utils.getUserName());
        assertEquals("0987654321", member.getString("CellPhoneNumber"));
        // The date picked as 21/05/1990 reaches the server as year-month-day.
        assertEquals("1990-05-21", member.getString("Birthday"));
        assertEquals(2, profile.getInt("homeModel"));
        assertEquals(3, profile.getInt("Ward"));
        assertEquals(2, profile.getInt("father_mother"));
        // The app clears the isInitialUser preference after saving; until then the wizard would
        // run again, as aMemberWhoGaveTheProfileLeavesAtOnce shows.
        waitFor(() -> !MyApplication.readFromPreferences("isInitialUser", true));

        view(survey, R.id.goto_survey_page).performClick();
        // The intent back to MainActivity must carry pageID 1; an intent without that extra would
        // read as 0 and fail.
        assertEquals(1, nextIntent(MainActivity.class).getIntExtra("pageID", 0));
        // Back from the thank page shows the last question, with its buttons.
        survey.onBackPressed();
        // questions is indexed by the question ids of ANSWERS, so questions[18] is the text of the
        // last question answered.
        String[] questions = survey.getResources().getStringArray(R.array.changeinfo_long_question);
        waitFor(() -> questions[18].equals(question(survey)));
        assertEquals(View.VISIBLE, survey.findViewById(R.id.directional_menu_layout).getVisibility());
    }

    @Test
    public void aMemberWhoGaveTheProfileLeavesAtOnce() {
        MyApplication.saveToPreferences("isInitialUser", false);
        // With isInitialUser false, the activity is already finishing by the end of setup.
        assertTrue(Robolectric.buildActivity(FirstSurveyActivity.class).setup().get().isFinishing());
    }

    @Test
    public void aTooShortUserNameIsStopped() {
        MyApplication.saveToPreferences("isInitialUser", true);
        FirstSurveyActivity survey = Robolectric.buildActivity(FirstSurveyActivity.class).setup().get();
        EditText name = view(survey, R.id.first_survey_text_answer);
        name.setText("mai");
        // The Done action triggers validation; "mai" has three characters, so the four-character
        // rule rejects it.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(survey.getString(R.string.error_username_4_characters), this.<TextView>view(survey, R.id.validateResult).getText().toString());
        // While the answer is invalid the Next button stays hidden, so the member cannot go on.
        assertEquals(View.GONE, survey.findViewById(R.id.btnNext).getVisibility());
    }

    @Test
    public void leavingHalfwayResumesAtTheNextQuestion() {
        MyApplication.saveToPreferences("isInitialUser", true);
        ActivityController<FirstSurveyActivity> first = Robolectric.buildActivity(FirstSurveyActivity.class).setup();
        // After 18 answers the last given is ANSWERS[17] (id 12), so the next one waiting is
        // ANSWERS[18], question 13.
        answer(first.get(), 18);
        // Destroying the activity, then building a new one, stands for leaving the wizard and
        // returning to it.
        first.pause().stop().destroy();
        FirstSurveyActivity again = Robolectric.buildActivity(FirstSurveyActivity.class).setup().get();
        String[] questions = again.getResources().getStringArray(R.array.changeinfo_long_question);
        // The new wizard opens at question 13, not at the start, so answers given before are kept
        // across the restart.
        waitFor(() -> questions[13].equals(question(again)));
    }

    @Test
    public void aFailedSubmissionIsShownAsAFailure() {
        MyApplication.saveToPreferences("isInitialUser", true);
        FirstSurveyActivity survey = Robolectric.buildActivity(FirstSurveyActivity.class).setup().get();
        // All but the last answer (question 18) are given, so the submission is made only by the
        // click below.
        answer(survey, ANSWERS.length - 1);
        String[] questions = survey.getResources().getStringArray(R.array.changeinfo_long_question);
        waitFor(() -> questions[18].equals(question(survey)));
        // The server is stopped only now, so the earlier answers, which include the phone check,
        // still reach it.
        server.stop();
        ListView list = page(survey).findViewById(R.id.list_answer);
        // Row 1 is the same choice ANSWERS gives for question 18; clicking it submits the profile
        // to a stopped server.
        list.getAdapter().getView(1, null, list).performClick();
        waitFor(() -> survey.findViewById(R.id.confirm_result) != null);
        TextView result = view(survey, R.id.confirm_result);
        waitFor(() -> survey.getString(R.string.error_unexpected).equals(result.getText().toString()));
    }

    @Test
    public void aWrongPhoneCodeLeavesNoLoadingUnderTheCodeDialog() {
        MyApplication.saveToPreferences("isInitialUser", true);
        FirstSurveyActivity survey = Robolectric.buildActivity(FirstSurveyActivity.class).setup().get();
        // Only questions 19 and 20 are answered, which leaves the wizard on the phone question 21.
        answer(survey, 2);
        String[] questions = survey.getResources().getStringArray(R.array.changeinfo_long_question);
        waitFor(() -> questions[21].equals(question(survey)));
        EditText phone = page(survey).findViewById(R.id.first_survey_text_answer);
        phone.setText("0987654321");
        phone.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText() != null);
        MaterialDialog code = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The entered code always differs from PhoneAuthProvider.lastCode: if the last code is
        // 000000, 111111 is typed, otherwise 000000.
        code.getInputEditText().setText("000000".equals(PhoneAuthProvider.lastCode) ? "111111" : "000000");
        code.getActionButton(DialogAction.POSITIVE).performClick();
        // Waits until a dialog newer than the code dialog is shown, the app's answer to the wrong
        // code.
        waitFor(() -> ShadowDialog.getLatestDialog() != code && ShadowDialog.getLatestDialog().isShowing());
        // Any MaterialDialog that is still showing with a progress bar would be a loading dialog
        // left open under the code dialog.
        for (Dialog shown : ShadowDialog.getShownDialogs())
            assertFalse(shown.isShowing() && shown instanceof MaterialDialog && ((MaterialDialog) shown).getProgressBar() != null);
    }

    @Test
    public void familyCountsAndChildDetailsAreCheckedTogether() throws Exception {
        MyApplication.saveToPreferences("isInitialUser", true);
        FirstSurveyActivity survey = Robolectric.buildActivity(FirstSurveyActivity.class).setup().get();
        // Sixteen answers stop just before ANSWERS[16], which leaves the wizard on the family
        // question 10.
        answer(survey, 16);
        String[] questions = survey.getResources().getStringArray(R.array.changeinfo_long_question);
        waitFor(() -> questions[10].equals(question(survey)));
        family(page(survey), "1 2 0 0 0 0"); // a spouse, for a member who is single
        // The wizard must stay on question 10, so this set of counts is refused.
        settle();
        assertEquals(questions[10], question(survey));

        // Two children open a dialog asking each child's birthday and gender.
        family(page(survey), "0 2 0 2 0 0");
        MaterialDialog children = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog's fields alternate per child: birthday at even indexes, gender group after
        // it, so 0 and 1 are the first child and 2 and 3 the second.
        ViewGroup fields = children.getCustomView().findViewById(R.id.layout_children_birthday);
        ((TextInputLayout) fields.getChildAt(0)).getEditText().setText("10/01/2018");
        ((TextInputLayout) fields.getChildAt(2)).getEditText().setText("05/06/2020");
        ((RadioGroup) fields.getChildAt(3)).getChildAt(1).performClick(); // the second child, a girl, first
        ((RadioGroup) fields.getChildAt(1)).getChildAt(0).performClick(); // then the first, a boy
        children.getActionButton(DialogAction.POSITIVE).performClick();
        // The genders are stored in child order, "0 1", even though the second child's choice was
        // clicked first; each value is the index of the clicked radio button.
        assertEquals("0 1", new DBFirstSurvey().getValueDataString("childGender_"));

        family(page(survey), "0 2 0 1 0 0"); // one child after all: asked again, for that child
        // The count now differs from the details already given, so the wizard stays on question 10
        // and shows the children dialog again.
        settle();
        assertEquals(questions[10], question(survey));
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // After the dialog is confirmed, the family page must be submitted again before the wizard
        // moves on.
        page(survey).findViewById(R.id.submit).performClick();
        waitFor(() -> questions[12].equals(question(survey)));
        // Only the one remaining child's gender is kept, the boy chosen for the first child.
        assertEquals("0", new DBFirstSurvey().getValueDataString("childGender_"));
    }

    /** Answers the first n questions of ANSWERS, each once the wizard shows it. */
    private void answer(FirstSurveyActivity survey, int n) {
        // Answers are matched to pages by text: ANSWERS' first value indexes this array.
        String[] questions = survey.getResources().getStringArray(R.array.changeinfo_long_question);
        for (int i = 0; i < n; i++) {
            int id = (Integer) ANSWERS[i][0];
            Object answer = ANSWERS[i][1];
            // Each answer waits for its own question, so a wizard that skips or repeats a question
            // stops the test here.
            waitFor(() -> questions[id].equals(question(survey)));
            View page = page(survey);
            // An Integer answer is a row position in a single-choice list, not a value.
            if (answer instanceof Integer) {
                ListView list = page.findViewById(R.id.list_answer);
                // The row view is built by the adapter for that position and clicked directly,
                // without being laid out in the list first.
                list.getAdapter().getView((Integer) answer, null, list).performClick();
            } else if (id == 10) {
                family(page, (String) answer);
            } else if (id == 24) {
                // Tapping the text field of question 24 opens a date picker rather than taking
                // typed text.
                page.findViewById(R.id.first_survey_text_answer).performClick();
                String[] date = ((String) answer).split("/");
                DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
                // The date is day/month/year and DatePicker months count from zero: "21/05/1990"
                // becomes year 1990, month 4, day 21.
                picker.updateDate(Integer.parseInt(date[2]), Integer.parseInt(date[1]) - 1, Integer.parseInt(date[0]));
                picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // Next appears only once a date is set, so it is clicked after it shows.
                waitFor(() -> survey.findViewById(R.id.btnNext).getVisibility() == View.VISIBLE);
                survey.findViewById(R.id.btnNext).performClick();
            } else {
                EditText field = page.findViewById(R.id.first_survey_text_answer);
                field.setText((String) answer);
                // Question 22 has a confirm field; the same text goes in both, and Done is then
                // sent from the confirm field, because field now points to it.
                if (id == 22) {
                    field = page.findViewById(R.id.first_survey_text_answer_confirm);
                    field.setText((String) answer);
                }
                field.onEditorAction(EditorInfo.IME_ACTION_DONE);
                // The phone question opens a code dialog; entering PhoneAuthProvider.lastCode
                // passes the check and lets the wizard go on.
                if (id == 21) {
                    waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                            && ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText() != null);
                    MaterialDialog code = (MaterialDialog) ShadowDialog.getLatestDialog();
                    code.getInputEditText().setText(PhoneAuthProvider.lastCode);
                    code.getActionButton(DialogAction.POSITIVE).performClick();
                }
            }
        }
    }

    /** Fills the family page with these counts (spouse, parents, grandparents, children, grandchildren, others) and submits it. */
    private static void family(View page, String answer) {
        // The answer is six counts separated by spaces, in the order of fields below; fewer than
        // six would fail on counts[f].
        String[] counts = answer.split(" ");
        int[] fields = {R.id.info_spouse, R.id.info_parents, R.id.info_grandparents, R.id.info_children, R.id.info_grandsons, R.id.info_other};
        for (int f = 0; f < fields.length; f++) ((EditText) page.findViewById(fields[f])).setText(counts[f]);
        page.findViewById(R.id.submit).performClick();
    }

    /** The page of the question that the wizard shows. */
    private static View page(FirstSurveyActivity survey) {
        // The wizard shows one question at a time as the fragment in first_survey_container;
        // before it is added there is no page, and null is returned.
        Fragment shown = survey.getSupportFragmentManager().findFragmentById(R.id.first_survey_container);
        return shown == null ? null : shown.getView();
    }

    /** The question that the wizard shows. */
    private static String question(FirstSurveyActivity survey) {
        // Text, single-choice and family pages each use their own id for the question, so the
        // first of these ids found on the page gives its text.
        for (int id : new int[]{R.id.first_survey_text_question, R.id.first_survey_question, R.id.first_survey_family_member_question}) {
            TextView text = page(survey) == null ? null : page(survey).findViewById(id);
            if (text != null) return text.getText().toString();
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(android.app.Activity activity, int id) {
        // The cast is unchecked, so the type a caller asks for is only tried when the view is
        // used.
        return (T) activity.findViewById(id);
    }
}
