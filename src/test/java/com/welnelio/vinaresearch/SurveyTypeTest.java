/*
 * Drives the per-type survey list opened from the signed-in home screen. It checks each list's
 * title and rows, opens a survey into its web page and backs out, and covers three edge cases: an
 * empty list, a member with an unfinished profile, and a link to an unknown survey. seeMore is the
 * shared entry point for all of them. Tests change the served data (server.data(), member())
 * before signing in so the screens load the changed data.
 */
package com.welnelio.vinaresearch;

import static com.welnelio.vinaresearch.HomeTest.listOf;
import static com.welnelio.vinaresearch.HomeTest.signIn;
import static com.welnelio.vinaresearch.HomeTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welnelio.vinaresearch.activities.DeepLinksHandleActivity;
import com.welnelio.vinaresearch.activities.FirstSurveyActivity;
import com.welnelio.vinaresearch.activities.MainActivity;
import com.welnelio.vinaresearch.activities.PubPriSurveyActivity;
import com.welnelio.vinaresearch.fragments.ChangeInfoFragment;
import com.welnelio.vinaresearch.fragments.WebViewFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The surveys of one type (PubPriSurveyActivity) and opening one survey. */
public class SurveyTypeTest extends AppTest {

    /** Taps "see more" on the list's header at this position and returns the screen that opens, its list loaded. */
    static PubPriSurveyActivity seeMore(MainActivity home, int header) {
        RecyclerView list = listOf(home);
        // RecyclerView binds only positions near the screen, so findViewHolderForAdapterPosition
        // stays null for the header until it is scrolled to and laid out; hence the scroll and the
        // wait before the click.
        list.scrollToPosition(header);
        waitFor(() -> list.findViewHolderForAdapterPosition(header) != null);
        list.findViewHolderForAdapterPosition(header).itemView.findViewById(R.id.group_header_more).performClick();
        PubPriSurveyActivity screen = next(PubPriSurveyActivity.class);
        // The list counts as loaded once its spinner is gone, so callers can read rows straight
        // away.
        waitFor(() -> screen.findViewById(R.id.quick_spinner).getVisibility() == View.GONE);
        return screen;
    }

    /**
     * Every row's survey_name is followed by "; ", the last one too; two rows named A and B give
     * "A; B; ", the form the expected strings in the test use.
     */
    private static String rows(RecyclerView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            int at = i;
            // Each position is scrolled to and awaited for the same binding reason as in seeMore,
            // or rows beyond the screen would have no holder.
            list.scrollToPosition(at);
            waitFor(() -> list.findViewHolderForAdapterPosition(at) != null);
            b.append(((TextView) list.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.survey_name)).getText()).append("; ");
        }
        return b.toString();
    }

    @Test
    public void eachTypeListsItsSurveysAndATapOpensOne() {
        MainActivity home = signIn();
        // Columns: the header's position in the home list, the expected screen title, and the
        // expected rows as joined by rows().
        String[][] types = {{"0", "Khảo sát công khai", "Thói quen uống cà phê buổi sáng; Mua sắm trực tuyến dịp cuối năm; "},
                {"3", "Khảo sát riêng", "Đánh giá dịch vụ ngân hàng số; "}, {"7", "Khảo sát thông tin", "Cập nhật thông tin hộ gia đình; "}};
        for (String[] type : types) {
            PubPriSurveyActivity screen = seeMore(home, Integer.parseInt(type[0]));
            assertEquals(type[1], screen.getTitle().toString());
            assertEquals(type[2], rows(screen.findViewById(R.id.recycler_pub_pri_survey)));
        }
        PubPriSurveyActivity screen = seeMore(home, 0);
        // Tapping the first public survey puts a WebViewFragment into the outer container; its
        // page shows the survey name and loads the do-survey URL with sid 501.
        tap(screen.findViewById(R.id.recycler_pub_pri_survey), 0);
        waitFor(() -> outer(screen) instanceof WebViewFragment);
        View page = outer(screen).getView();
        assertEquals("Thói quen uống cà phê buổi sáng", ((TextView) page.findViewById(R.id.appbar_title)).getText().toString());
        assertEquals("https://survey-app.example/public/survey/dosurvey/sid/501", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        // The first back only removes the web page fragment, leaving the list; the second leaves
        // the list, which must start MainActivity.
        screen.onBackPressed();
        waitFor(() -> outer(screen) == null);
        screen.onBackPressed();
        nextIntent(MainActivity.class);
    }

    @Test
    public void anEmptyListShowsItsNoticeWhichLeadsToUpdatingTheProfile() throws Exception {
        // Emptying the invited array of the third served survey group should leave the list under
        // header 3 with no rows, so its notice shows instead.
        server.data().getJSONArray("surveys").getJSONObject(2).put("invited", new JSONArray());
        PubPriSurveyActivity screen = seeMore(signIn(), 3);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_survey_notice).getVisibility());
        screen.findViewById(R.id.update_notice).performClick();
        waitFor(() -> outer(screen) instanceof ChangeInfoFragment);
    }

    @Test
    public void aMemberWithAnUnfinishedProfileIsSentToTheProfileSurvey() throws Exception {
        // A member flagged as initial and without a phone number gets the limited banner, and a
        // tap on a row opens a dialog instead of the survey.
        member().put("isInitialUser", true).put("isHavePhoneNumber", false);
        PubPriSurveyActivity screen = seeMore(signIn(), 0);
        TextView notice = screen.findViewById(R.id.alert_message);
        assertEquals(screen.getString(R.string.message_survey_initial_limited), notice.getText().toString());
        tap(screen.findViewById(R.id.recycler_pub_pri_survey), 1);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.message_survey_initial_limited_alert), dialog.getContentView().getText().toString());
        // The negative button only closes the dialog; the banner then leads to FirstSurveyActivity
        // and closes this list.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        notice.performClick();
        nextIntent(FirstSurveyActivity.class);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aLinkToAnUnknownSurveyShowsTheServersMessageAndGoesHome() throws Exception {
        signIn();
        // Survey 512 is not served, so the link passes through the list screen, which returns to
        // MainActivity with a toast of the server's notFound message.
        Robolectric.buildActivity(DeepLinksHandleActivity.class, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://survey-app.example/public/survey/dosurvey/sid/512"))).setup();
        next(PubPriSurveyActivity.class);
        nextIntent(MainActivity.class);
        assertEquals(server.message("notFound"), ShadowToast.getTextOfLatestToast());
    }
}
