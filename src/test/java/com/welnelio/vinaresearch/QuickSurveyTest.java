/*
 * Tests the quick surveys against the test server, reaching them as a member does: through the
 * survey list's quick group, the quick-survey screen, or its create form. The helpers find list
 * rows by the text they show, scrolling each row into view because the RecyclerView binds only the
 * rows it shows. They also collect every text under a view and read the surveys the server holds.
 * Each test checks what the app shows against what the server stored, after a successful, refused,
 * failed or abandoned submission and after a vote.
 */
package com.welnelio.vinaresearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welnelio.vinaresearch.activities.MainActivity;
import com.welnelio.vinaresearch.activities.QuickSurveyActivity;
import com.welnelio.vinaresearch.fragments.CreateQuickSurveyFragment;
import com.welnelio.vinaresearch.fragments.DoQuickSurveyFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Quick surveys: the quick group of the survey list, creating one, answering one and seeing its results. */
public class QuickSurveyTest extends AppTest {

    /** The survey list, once its quick group is there. */
    private MainActivity surveyList() throws Exception {
        // Waits for the seed survey's title, so the quick group has loaded before the list is
        // used.
        MainActivity home = home("thanhmai", R.id.drawer_survey_list);
        rowWith(home.findViewById(R.id.recycler_survey_list), "Bạn thích mùa nào nhất?");
        return home;
    }

    /** The quick-survey screen, from the "see more" of the survey list's quick group. */
    private QuickSurveyActivity quickSurveys() throws Exception {
        MainActivity home = surveyList();
        RecyclerView list = home.findViewById(R.id.recycler_survey_list);
        // Entry 2 of group_survey_header is the quick group's header; its position is found by its
        // text, not assumed.
        int header = rowWith(list, home.getResources().getStringArray(R.array.group_survey_header)[2]);
        list.findViewHolderForAdapterPosition(header).itemView.findViewById(R.id.group_header_more).performClick();
        // The header's "see more" opens QuickSurveyActivity, which the test takes over as the next
        // activity.
        return next(QuickSurveyActivity.class);
    }

    /** The position of the row showing this text, scrolled to, once the list shows it. */
    private static int rowWith(RecyclerView list, String text) {
        // The position is kept in an array so that the lambdas below can set it.
        int[] row = {-1};
        // The whole scan is retried until a pass finds the text, since the adapter may still be
        // loading rows.
        waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getItemCount() && row[0] < 0; i++) {
                // Each position is scrolled to before its holder is looked up, because rows not
                // laid out have no holder.
                list.scrollToPosition(i);
                // A wait that is met at once, used to let the scroll take effect before the holder
                // is read.
                waitFor(() -> true);
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                if (holder != null && shown(holder.itemView).contains(text)) row[0] = i;
            }
            return row[0] >= 0;
        });
        return row[0];
    }

    /** The texts in this view. */
    private static List<String> shown(View view) {
        // Depth first: a view's own text comes before its children's; EditText is a TextView, so
        // typed text counts too.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(shown(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    /** Opens the survey at this row of the list and waits for its question. */
    private static View open(FragmentActivity activity, RecyclerView list, String title) {
        tap(list, rowWith(list, title));
        // The survey counts as open only when a DoQuickSurveyFragment shows a RadioGroup that
        // holds at least one answer.
        waitFor(() -> outer(activity) instanceof DoQuickSurveyFragment && outer(activity).getView() != null
                && outer(activity).getView().findViewById(R.id.answers) != null
                && ((RadioGroup) outer(activity).getView().findViewById(R.id.answers)).getChildCount() > 0);
        return outer(activity).getView();
    }

    /** The server's survey with this title, or null. */
    private static JSONObject survey(String title) throws Exception {
        JSONArray surveys = server.data().getJSONArray("surveys");
        // Linear search of the server's surveys, returning the first whose title matches exactly.
        for (int i = 0; i < surveys.length(); i++) if (surveys.getJSONObject(i).getString("Title").equals(title)) return surveys.getJSONObject(i);
        return null;
    }

    /** The create form of the quick-survey screen, filled in. */
    private static View createForm(QuickSurveyActivity quick, String question, String... answers) {
        // The floating button swaps in a CreateQuickSurveyFragment; the form is read only after it
        // is the shown fragment.
        quick.findViewById(R.id.quick_fab_create).performClick();
        waitFor(() -> outer(quick) instanceof CreateQuickSurveyFragment);
        View form = outer(quick).getView();
        ((EditText) form.findViewById(R.id.txt_quick_question)).setText(question);
        // One answer row per given answer is filled; the container must already hold that many
        // rows.
        for (int i = 0; i < answers.length; i++) answer(form, i).setText(answers[i]);
        return form;
    }

    private static TextView answer(View form, int row) {
        // Answer rows are the container's children in order, each with its own txt_quick_answer
        // field.
        return ((ViewGroup) form.findViewById(R.id.quick_answer_container)).getChildAt(row).findViewById(R.id.txt_quick_answer);
    }

    @Test
    public void aMemberCreatesAQuickSurvey() throws Exception {
        QuickSurveyActivity quick = quickSurveys();
        View form = createForm(quick, "Bạn đi làm bằng gì?", "Xe máy", "Xe buýt");
        form.findViewById(R.id.appbar_save).performClick();
        waitFor(() -> quick.findViewById(R.id.snackbar_text) != null);
        assertEquals(quick.getString(R.string.message_created_quick_survey), ((TextView) quick.findViewById(R.id.snackbar_text)).getText().toString());
        JSONObject created = survey("Bạn đi làm bằng gì?");
        assertEquals("quick", created.getString("type"));
        // The second answer is stored second, so the order of the rows is kept.
        assertEquals("Xe buýt", created.getJSONArray("answers").getJSONObject(1).getString("acontent"));
        // A successful save clears the form's question.
        assertEquals("", ((EditText) form.findViewById(R.id.txt_quick_question)).getText().toString());
    }

    @Test
    public void aQuestionWithOneAnswerIsNotSent() throws Exception {
        QuickSurveyActivity quick = quickSurveys();
        View form = createForm(quick, "Bạn đi làm bằng gì?", "Xe máy");
        form.findViewById(R.id.appbar_save).performClick();
        waitFor(() -> quick.findViewById(R.id.snackbar_text) != null);
        // With only one answer the app refuses locally and shows this snackbar.
        assertEquals(quick.getString(R.string.error_input_question_ansers), ((TextView) quick.findViewById(R.id.snackbar_text)).getText().toString());
        // Lets any request run, so the null below shows that nothing was sent.
        settle();
        assertNull(survey("Bạn đi làm bằng gì?"));
    }

    @Test
    public void aRefusedOrFailedSurveyKeepsTheAnswers() throws Exception {
        QuickSurveyActivity quick = quickSurveys();
        // A blank question passes the app's own check but the server refuses it with its
        // "incomplete" message.
        View form = createForm(quick, " ", "Xe máy", "Xe buýt");
        form.findViewById(R.id.appbar_save).performClick();
        String refused = server.message("incomplete");
        waitFor(() -> shown(quick.getWindow().getDecorView()).contains(refused));
        // The refused form keeps its answers, so the member can resend.
        assertEquals("Xe buýt", answer(form, 1).getText().toString());
        // With the server stopped, the second try fails with the app's unexpected-error text, and
        // the answers are still kept.
        server.stop();
        ((EditText) form.findViewById(R.id.txt_quick_question)).setText("Bạn đi làm bằng gì?");
        form.findViewById(R.id.appbar_save).performClick();
        waitFor(() -> shown(quick.getWindow().getDecorView()).contains(quick.getString(R.string.error_unexpected)));
        assertEquals("Xe buýt", answer(form, 1).getText().toString());
    }

    @Test
    public void theFormCanBeClosedBeforeTheReply() throws Exception {
        QuickSurveyActivity quick = quickSurveys();
        View form = createForm(quick, "Bạn đi làm bằng gì?", "Xe máy", "Xe buýt");
        Fragment closed = outer(quick);
        // The progress dialog is cancelled and the form is left while the reply is held back, so
        // the reply reaches a fragment already detached.
        synchronized (server) { // the server answers under this lock, so once the form is closed
            form.findViewById(R.id.appbar_save).performClick();
            ShadowDialog.getLatestDialog().cancel();
            form.findViewById(R.id.appbar_back).performClick();
            waitFor(() -> closed.getActivity() == null);
        }
        // Lets the held reply finish; the survey is still stored even though the form was closed.
        settle();
        assertEquals("quick", survey("Bạn đi làm bằng gì?").getString("type"));
    }

    @Test
    public void aMemberAnswersOnceAndTheVoteCountsInTheResults() throws Exception {
        MainActivity home = surveyList();
        RecyclerView list = home.findViewById(R.id.recycler_survey_list);
        View survey = open(home, list, "Bạn thích mùa nào nhất?");
        ((RadioGroup) survey.findViewById(R.id.answers)).check(1);
        survey.findViewById(R.id.txtSubmit).performClick();
        ViewPager tabs = survey.findViewById(R.id.quick_survey_viewpager);
        // After voting, the survey's pager turns to tab 1, the results.
        waitFor(() -> tabs.getCurrentItem() == 1);
        waitFor(() -> shown(survey).contains("13 lượt (34%)"));
        JSONArray answers = survey("Bạn thích mùa nào nhất?").getJSONArray("answers");
        // The server's count for the first answer is 13 after the vote, matching the "13 lượt"
        // shown.
        assertEquals(13, answers.getJSONObject(0).getInt("voted"));
        RadioGroup choices = survey.findViewById(R.id.answers);
        // There is one radio button per server answer; after voting they are disabled and a note
        // says the member has answered.
        assertEquals(answers.length(), choices.getChildCount());
        assertFalse(choices.getChildAt(0).isEnabled());
        assertTrue(shown(survey).contains("Bạn đã trả lời khảo sát nhanh này."));
    }

    @Test
    public void aClosedQuickSurveyOpensOnItsResults() throws Exception {
        // StatusSurvey 1 on the server data puts the survey on the second tab of the quick-survey
        // screen.
        survey("Bạn thích mùa nào nhất?").put("StatusSurvey", 1);
        QuickSurveyActivity quick = quickSurveys();
        ViewPager types = quick.findViewById(R.id.quick_viewpager_types);
        types.setCurrentItem(1);
        waitFor(() -> shown(types).contains("Bạn thích mùa nào nhất?"));
        RecyclerView closed = null;
        // The tab fragments are searched for the one whose view shows the survey, and its list is
        // used to open it.
        for (Fragment page : quick.getSupportFragmentManager().getFragments())
            if (page.getView() != null && shown(page.getView()).contains("Bạn thích mùa nào nhất?"))
                closed = page.getView().findViewById(R.id.quick_type_list);
        View survey = open(quick, closed, "Bạn thích mùa nào nhất?");
        // A closed survey opens straight on its results tab with its answers disabled.
        waitFor(() -> ((ViewPager) survey.findViewById(R.id.quick_survey_viewpager)).getCurrentItem() == 1);
        assertTrue(shown(survey).contains("Khảo sát nhanh này đã kết thúc."));
        assertTrue(shown(survey).contains("15 lượt (41%)"));
        assertFalse(((RadioGroup) survey.findViewById(R.id.answers)).getChildAt(0).isEnabled());
    }
}
