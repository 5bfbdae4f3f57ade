/*
 * Drives the home screen under Robolectric against a test server whose data each test may edit
 * first, since the screen reads it while loading. Most tests reach home through the start and
 * login screens with signIn, while a few build the home screen directly with homeScreen. The tests
 * then check which fragment fills each container, what the survey list and point panel show, and
 * how dialogs, toasts and stored preferences respond. The helpers listOf, in and titles keep no
 * state of their own: they read the live view tree, the fragment manager and the adapter's data
 * each time they are called.
 */
package com.welnelio.vinaresearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;
import com.welnelio.vinaresearch.activities.InitialActivity;
import com.welnelio.vinaresearch.activities.LoginActivity;
import com.welnelio.vinaresearch.activities.MainActivity;
import com.welnelio.vinaresearch.adapters.SurveyListAdapter;
import com.welnelio.vinaresearch.fragments.CustomPopupFragment;
import com.welnelio.vinaresearch.fragments.DoQuickSurveyFragment;
import com.welnelio.vinaresearch.fragments.FinishRegisterFragment;
import com.welnelio.vinaresearch.fragments.NewsFragment;
import com.welnelio.vinaresearch.fragments.PointExchangeFragment;
import com.welnelio.vinaresearch.fragments.PointIndexTabFragment;
import com.welnelio.vinaresearch.fragments.ProfileFragment;
import com.welnelio.vinaresearch.fragments.RatingFragment;
import com.welnelio.vinaresearch.fragments.ReviewChangeInformation;
import com.welnelio.vinaresearch.fragments.SurveyFragment;
import com.welnelio.vinaresearch.fragments.WebViewFragment;
import com.welnelio.vinaresearch.extras.Parser;
import com.welnelio.vinaresearch.pojo.SurveyInformation;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Home: the drawer, the survey list with its point panel, the server's popup and the rating prompt. */
public class HomeTest extends AppTest {

    /**
     * Signs the member in on the login form, as from the start, and returns home once its list and point panel are
     * loaded: the panel shows after the list and takes room from it, so a row scrolled into view earlier may leave it.
     */
    static MainActivity signIn() {
        // After this the login screen has been submitted, so next picks up the home activity that
        // the login starts.
        signingIn();
        MainActivity home = next(MainActivity.class);
        // Both spinners must be gone before returning. Checking only the list spinner could return
        // before the panel loads and shifts the rows down.
        waitFor(() -> home.findViewById(R.id.quick_spinner).getVisibility() == View.GONE
                && home.findViewById(R.id.quick_spinner_point_visualize).getVisibility() == View.GONE);
        return home;
    }

    /** Fills the login form of the start with the member's name and password and sends it. */
    static void signingIn() {
        // setup() takes the start screen through create, start and resume, so the login screen is
        // reached through the start's own routing rather than built directly.
        Robolectric.buildActivity(InitialActivity.class).setup();
        LoginActivity login = next(LoginActivity.class);
        ((EditText) login.findViewById(R.id.txt_email)).setText("thanhmai");
        ((EditText) login.findViewById(R.id.txt_password)).setText("matkhau123");
        // Submitting only sends the form, so each caller waits for home on its own.
        login.findViewById(R.id.submit).performClick();
    }

    /**
     * Can return null while another fragment holds the main container, which is why several waits
     * check for null before using it.
     */
    static RecyclerView listOf(MainActivity home) {
        return home.findViewById(R.id.recycler_survey_list);
    }

    /** Pulls the list down: the gesture ends in an animation that runs only on a drawn screen, so its end is played here. */
    static void pull(SwipeRefreshLayout layout) throws Exception {
        // The refresh listener is a private field of SwipeRefreshLayout, so it is read by
        // reflection and called as the finished gesture would call it.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on first, as after a real pull, so a test can then check that the
        // app turns it off when loading ends.
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /**
     * Returns whatever fragment the container holds now, or null when it holds none.
     */
    static Fragment in(MainActivity home, int container) {
        return home.getSupportFragmentManager().findFragmentById(container);
    }

    /**
     * Reads the adapter's data rather than the drawn rows, so surveys scrolled off screen count
     * too. Each title is followed by "; ", and the expected strings end with it as well.
     */
    private static String titles(RecyclerView list) {
        StringBuilder b = new StringBuilder();
        for (SurveyInformation s : ((SurveyListAdapter) list.getAdapter()).data)
            b.append(s.getSurveyTitle()).append("; ");
        return b.toString();
    }

    @Test
    public void theSurveyListShowsTheNewestSurveysByTypeWithThePointsAndATapOpensOne() {
        MainActivity home = signIn();
        assertTrue(in(home, R.id.container) instanceof SurveyFragment);
        RecyclerView list = listOf(home);
        assertEquals("Thói quen uống cà phê buổi sáng; Mua sắm trực tuyến dịp cuối năm; Đánh giá dịch vụ ngân hàng số; "
                + "Bạn thích mùa nào nhất?; Cập nhật thông tin hộ gia đình; ", titles(list));
        // Position 0 is a group header, not a survey, and it has to be laid out before its views
        // can be read.
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        View header = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Khảo sát công khai", ((TextView) header.findViewById(R.id.group_header_title)).getText().toString());
        assertEquals("1", ((TextView) header.findViewById(R.id.group_header_badge)).getText().toString());
        TextView total = home.findViewById(R.id.point_visualize_total_point);
        // The panel fills its texts after the list has loaded, so the total is waited for before
        // any panel value is compared.
        waitFor(() -> total.getText().length() > 0);
        assertEquals("1200", total.getText().toString());
        assertEquals("150", ((TextView) home.findViewById(R.id.point_visualize_current_month_point)).getText().toString());
        assertEquals("thanhmai", ((TextView) home.findViewById(R.id.point_visualize_username)).getText().toString());

        // Position 1 is the first row under the header. Tapping it opens a web view in the outer
        // container, over the list.
        tap(list, 1);
        waitFor(() -> in(home, R.id.fragment_outer) instanceof WebViewFragment);
        assertEquals("https://panel.example/public/survey/dosurvey/sid/501", lastUrl(in(home, R.id.fragment_outer).getView()));
    }

    @Test
    public void anEmptyStartOrEndTimeDropsNoLaterItem() throws Exception {
        // The first item has an empty start time and the second has none, yet both must come out
        // of parsing, so an unparsable time on one item loses neither that item nor any item after
        // it.
        JSONArray surveys = new JSONArray().put(new JSONObject().put("SurveyID", 1).put("Title", "a").put("TimeStart", ""))
                .put(new JSONObject().put("SurveyID", 2).put("Title", "b"));
        assertEquals(2, Parser.parseSurvey(surveys).size());
        // The same rule applies to pending points with an empty or missing time_over.
        JSONArray pending = new JSONArray().put(new JSONObject().put("title", "a").put("time_over", "")).put(new JSONObject().put("title", "b"));
        assertEquals(2, Parser.parsePointPending(pending).size());
    }

    @Test
    public void aQuickSurveyIsAnsweredInTheApp() {
        MainActivity home = signIn();
        // Position 6 counts header rows as well as surveys, so a change to the server's list or to
        // the group order moves the target.
        tap(listOf(home), 6);
        waitFor(() -> in(home, R.id.fragment_outer) instanceof DoQuickSurveyFragment);
    }

    @Test
    public void thePointPanelsSpinnerStopsWhenItsRequestFails() throws Exception {
        // A point value that is not a number makes the panel's request fail, and the test passes
        // only if the panel's spinner is hidden anyway.
        member().put("Point", "?");
        MainActivity home = signIn();
        waitFor(() -> home.findViewById(R.id.quick_spinner_point_visualize).getVisibility() == View.GONE);
    }

    @Test
    public void thePointPanelOpensProfileHistoryAndExchange() {
        MainActivity home = signIn();
        // The panel's buttons can be used only once the panel shows after loading.
        View panel = home.findViewById(R.id.point_visualize_objs);
        waitFor(() -> panel.getVisibility() == View.VISIBLE);
        home.findViewById(R.id.point_visualize_profile_button).performClick();
        waitFor(() -> in(home, R.id.container) instanceof ProfileFragment);
        NavigationView nav = home.findViewById(R.id.nav_view);
        // Opening the profile from the panel also checks its drawer item, not only the item that
        // was tapped.
        assertEquals(R.id.drawer_account, nav.getCheckedItem().getItemId());
        // Going back to the list builds a new view, so the panel is looked up again and may be
        // null until that view exists.
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.drawer_survey_list));
        waitFor(() -> home.findViewById(R.id.point_visualize_objs) != null
                && home.findViewById(R.id.point_visualize_objs).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.point_visualize_current_month_point_button).performClick();
        waitFor(() -> in(home, R.id.container) instanceof PointIndexTabFragment);
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.drawer_survey_list));
        waitFor(() -> home.findViewById(R.id.point_visualize_objs) != null
                && home.findViewById(R.id.point_visualize_objs).getVisibility() == View.VISIBLE);
        home.findViewById(R.id.point_visualize_exchange_button).performClick();
        waitFor(() -> in(home, R.id.fragment_outer) instanceof PointExchangeFragment);
    }

    @Test
    public void theDrawerOpensTheScreenOfEachItem() {
        MainActivity home = signIn();
        NavigationView nav = home.findViewById(R.id.nav_view);
        // Each pair holds a drawer item and the fragment class it must put in the main container.
        // Game and help both use a web view, and the list comes last so the loop ends where it
        // began.
        Object[][] items = {{R.id.drawer_home, NewsFragment.class}, {R.id.drawer_account, ProfileFragment.class},
                {R.id.drawer_exchange_point, PointIndexTabFragment.class},
                {R.id.drawer_game, WebViewFragment.class}, {R.id.drawer_help, WebViewFragment.class},
                {R.id.drawer_survey_list, SurveyFragment.class}};
        for (Object[] item : items) {
            home.onNavigationItemSelected(nav.getMenu().findItem((Integer) item[0]));
            waitFor(() -> ((Class<?>) item[1]).isInstance(in(home, R.id.container)));
            // The activity title follows the menu title of the item just selected.
            assertEquals(nav.getMenu().findItem((Integer) item[0]).getTitle(), home.getTitle());
        }
    }

    @Test
    public void aMemberAskedForMoreInformationFinishesRegisteringAtHome() throws Exception {
        // This is set before sign-in so the login answer already carries the flag.
        member().put("requestInfo", true);
        signingIn();
        // Looked at as soon as home shows: the form itself (another issue's) needs the profile data.
        assertTrue(in(next(MainActivity.class), R.id.fragment_outer) instanceof FinishRegisterFragment);
    }

    @Test
    public void pullingTheListDownLoadsItAgain() throws Exception {
        MainActivity home = signIn();
        // The survey is added after sign-in, so the first load lacks it and only a new load can
        // show it.
        server.data().getJSONArray("surveys").put(new JSONObject().put("SurveyID", 541).put("type", "info")
                .put("Title", "Khảo sát mới về du lịch").put("TimeStart", "2026-12-10").put("StatusSurvey", 0));
        Thread.sleep(6500); // the app reuses an answer for five seconds
        SwipeRefreshLayout layout = home.findViewById(R.id.swipeRefreshLayout);
        pull(layout);
        waitFor(() -> titles(listOf(home)).contains("Khảo sát mới về du lịch"));
        // Only the app clears the refreshing state, and it does so once the new load ends.
        assertFalse(layout.isRefreshing());
    }

    @Test
    public void withNoSurveysEachTypeShowsItsNoDataRow() throws Exception {
        // With an empty array the list still has eight rows. For 8 rows, each even position holds
        // a group header and each odd position a no-data row of view type 2, which makes four
        // groups.
        server.data().put("surveys", new JSONArray());
        MainActivity home = signIn();
        RecyclerView list = listOf(home);
        waitFor(() -> list.getAdapter().getItemCount() == 8);
        for (int i = 1; i < 8; i += 2) assertEquals(2, list.getAdapter().getItemViewType(i));
    }

    @Test
    public void aFailedLoadStopsTheSpinners() throws Exception {
        // Removing the key instead of emptying it makes the load fail, and the app reports that as
        // a no-connection toast.
        server.data().remove("surveys");
        MainActivity home = signIn();
        assertEquals(home.getString(R.string.error_no_connection), ShadowToast.getTextOfLatestToast());
        // After the failure the list is visible rather than left hidden.
        assertEquals(View.VISIBLE, listOf(home).getVisibility());
    }

    @Test
    public void aSurveyLimitedToMembersWithAPhoneAsksToUpdateIt() throws Exception {
        // A member without a phone number sees the top notice, and a survey limited to such
        // members asks before opening.
        member().put("isHavePhoneNumber", false);
        MainActivity home = signIn();
        TextView notice = home.findViewById(R.id.alert_message_top);
        waitFor(() -> notice.getVisibility() == View.VISIBLE);
        assertEquals(home.getString(R.string.message_survey_no_phone_limited), notice.getText().toString());
        // Position 2 is the survey that the server's data limits to members with a phone.
        tap(listOf(home), 2);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.message_survey_no_phone_limited_alert), dialog.getContentView().getText().toString());
        // The positive action leads to the form for changing the member's information.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> in(home, R.id.fragment_outer) instanceof ReviewChangeInformation);
    }

    @Test
    public void theServersPopupShowsUntilItIsClosedForADay() throws Exception {
        MainActivity home = signIn();
        waitFor(() -> in(home, R.id.popup) instanceof CustomPopupFragment);
        Fragment popup = in(home, R.id.popup);
        // The server's popup link and image reach the popup fragment through its arguments.
        assertEquals("https://survey-app.example/public/news/index/event-12?app=Android&popupId=7", popup.getArguments().getString("link"));
        assertEquals("https://panel.example/userfiles/popup/event-12.png", popup.getArguments().getString("image"));
        popup.getView().findViewById(R.id.close).performClick();
        waitFor(() -> in(home, R.id.popup) == null);
        // Closing the popup stores, in milliseconds, the time before which it stays hidden.
        long showAt = Long.parseLong(MyApplication.readFromPreferences("popup_show_at", ""));
        // The bound is 23 hours rather than a full day to allow for the time between closing and
        // this check. A day is 86,400,000 ms, and 23 hours is 82,800,000 ms.
        assertTrue(showAt > System.currentTimeMillis() + 23 * 3600 * 1000L);
        NavigationView nav = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.drawer_survey_list));
        waitFor(() -> in(home, R.id.container) instanceof SurveyFragment && listOf(home) != null && listOf(home).getChildCount() > 0);
        // Extra rounds with an always-true condition let a late popup appear, if it was going to,
        // before the check that it stayed away.
        for (int i = 0; i < 10; i++) waitFor(() -> true);
        assertNull(in(home, R.id.popup));
    }

    @Test
    public void aMemberWithAHundredPointsIsAskedOnceForARating() throws Exception {
        MainActivity home = signIn();
        // The prompt depends on the stored point total, so the test waits until 1200 is saved
        // before it reopens the list.
        waitFor(() -> MyApplication.readFromPreferences("currentPoint", 0) == 1200);
        NavigationView nav = home.findViewById(R.id.nav_view);
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.drawer_survey_list));
        waitFor(() -> in(home, R.id.rating) instanceof RatingFragment);
        View prompt = in(home, R.id.rating).getView();
        ((RatingBar) prompt.findViewById(R.id.rating_stars)).setRating(4);
        ((EditText) prompt.findViewById(R.id.rating_feedback)).setText("Ứng dụng dễ dùng");
        prompt.findViewById(R.id.rating_send).performClick();
        waitFor(() -> in(home, R.id.rating) == null);
        // The sent stars reach the server as the first entry of its ratings array.
        assertEquals(4, server.data().getJSONArray("ratings").getJSONObject(0).getInt("rating"));
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.drawer_survey_list));
        waitFor(() -> listOf(home) != null && listOf(home).getChildCount() > 0);
        // Once a rating has been sent, reopening the list must not bring the prompt back.
        assertNull(in(home, R.id.rating));
    }

    @Test
    public void aRebuiltListLoadsAndRefreshesEvenAfterAFailedFirstLoad() throws Exception {
        // remove returns the removed value, which is kept so the same surveys can be put back
        // later.
        JSONArray surveys = (JSONArray) server.data().remove("surveys");
        ActivityController<MainActivity> screen = homeScreen("thanhmai");
        // The toast marks that the failed first load has finished.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        settle();
        server.data().put("surveys", surveys);
        // The data is back before the rebuild, so the rebuilt screen has to load again rather than
        // keep the failed state.
        ActivityController<MainActivity> again = turned(screen);
        waitFor(() -> titles(listOf(again.get())).contains("Thói quen uống cà phê buổi sáng"));
        // A third build checks that pull-to-refresh still works on a screen restored from saved
        // state.
        MainActivity third = turned(again).get();
        SwipeRefreshLayout layout = third.findViewById(R.id.swipeRefreshLayout);
        pull(layout);
        waitFor(() -> !layout.isRefreshing() && listOf(third).getVisibility() == View.VISIBLE);
    }

    /** Turns the phone: the screen keeps its state, goes, and is built again from it. */
    private static ActivityController<MainActivity> turned(ActivityController<MainActivity> screen) {
        Bundle state = new Bundle();
        // The steps follow Android's order: state is saved between pause and stop, and the old
        // screen is destroyed before the new one is built.
        screen.pause().saveInstanceState(state).stop().destroy();
        // setup(state) gives the saved bundle to the new activity's creation.
        return Robolectric.buildActivity(MainActivity.class).setup(state);
    }

    @Test
    public void aStoppedListLeavesNoVideoCountdownRunning() throws Exception {
        // The length of the video window, in hours, as the server gives it.
        int hours = server.data().getJSONObject("video").getInt("windowHours");
        Calendar now = Calendar.getInstance();
        // The view is dated to the start of the current window by flooring the hour to a multiple
        // of the window length. At hour 14 with a 4-hour window, 14/4 = 3 and 3*4 = 12, giving
        // "#12:00:00", so the status counts down the time left.
        member().put("videoViews", new JSONArray().put(new SimpleDateFormat("yyyy-MM-dd").format(now.getTime())
                + String.format("#%02d:00:00", now.get(Calendar.HOUR_OF_DAY) / hours * hours)));
        ActivityController<MainActivity> screen = homeScreen("thanhmai");
        TextView status = screen.get().findViewById(R.id.ads_video_status_percent_status);
        String remaining = screen.get().getString(R.string.title_timeRemaining);
        waitFor(() -> status.getText().toString().startsWith(remaining));
        settle();
        // The screen is stopped but not destroyed, so its views still exist and can be checked.
        screen.pause().stop();
        // The text is cleared so that any countdown still running would write into it again during
        // the idle below.
        status.setText("");
        // This advances the main looper's clock by three seconds and runs every task that falls
        // due in that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("", status.getText().toString());
    }
}
