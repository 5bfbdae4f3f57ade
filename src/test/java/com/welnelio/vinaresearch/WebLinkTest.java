/*
 * Checks each web link route in ROUTES twice: once for a member who is already signed in, and once
 * for a signed-out member who must pass the login screen first. open starts
 * DeepLinksHandleActivity with a VIEW intent on SITE plus the route's path. reached waits for the
 * route's screen and reads the third column as a marker: "opt-in" expects MacromillFragment, a
 * value without https: is compared with the title, and a URL with the web view's last load. Both
 * redirect links decode to the same path, with or without a leading slash.
 */
package com.welnelio.vinaresearch;

import static com.welnelio.vinaresearch.HomeTest.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.welnelio.vinaresearch.activities.DeepLinksHandleActivity;
import com.welnelio.vinaresearch.activities.LoginActivity;
import com.welnelio.vinaresearch.activities.MainActivity;
import com.welnelio.vinaresearch.activities.PubPriSurveyActivity;
import com.welnelio.vinaresearch.fragments.MacromillFragment;
import com.welnelio.vinaresearch.network.VolleySingleton;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Web links into the app (DeepLinksHandleActivity): each route reaches its screen, signed in or after signing in. */
public class WebLinkTest extends AppTest {
    /**
     * One prefix builds both the links and the URLs the web view is expected to load, so they stay
     * in step.
     */
    private static final String SITE = "https://survey-app.example/public/";
    /** Link, screen, and what it shows: the list's title, the page loaded over it, or the opt-in form. */
    private static final Object[][] ROUTES = {
            {"index/private-survey", PubPriSurveyActivity.class, "Khảo sát riêng"},
            {"index/public-survey", PubPriSurveyActivity.class, "Khảo sát công khai"},
            {"index/resultqquestion", PubPriSurveyActivity.class, "Khảo sát nhanh"},
            {"index/info-survey", PubPriSurveyActivity.class, "Khảo sát thông tin"},
            {"survey/dosurvey/sid/511", PubPriSurveyActivity.class, SITE + "survey/dosurvey/sid/511"},
            {"survey/accept-rental-survey/code/r7k2", PubPriSurveyActivity.class, SITE + "survey/accept-rental-survey/code/r7k2"},
            {"survey/accept-rental-survey-partner/code/p9", PubPriSurveyActivity.class, SITE + "survey/accept-rental-survey-partner/code/p9"},
            {"?redirect=%2Fpublic%2Fsurvey%2Fdosurvey%2Fsid%2F501", PubPriSurveyActivity.class, SITE + "survey/dosurvey/sid/501"},
            {"?redirect=public%2Fsurvey%2Fdosurvey%2Fsid%2F502", PubPriSurveyActivity.class, SITE + "survey/dosurvey/sid/502"},
            {"user/historybonus", MainActivity.class, SITE + "user/historybonus"},
            {"cookie-tracking/opt-in", MainActivity.class, "opt-in"},
            {"news/index/detail/id/12", MainActivity.class, SITE + "news/index/detail/id/12"}};

    private static void open(String link) {
        Robolectric.buildActivity(DeepLinksHandleActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(SITE + link))).setup();
    }

    /** Waits until the screen shows what the route promises. */
    @SuppressWarnings("unchecked")
    private static void reached(Object[] route) {
        // The cast is unchecked because ROUTES holds plain Objects.
        AppCompatActivity screen = next((Class<AppCompatActivity>) route[1]);
        String shows = (String) route[2];
        waitFor(() -> {
            // The fragment is looked up again on every poll because the outer container can change
            // while the screen loads.
            Fragment page = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_outer);
            if (shows.equals("opt-in")) return page instanceof MacromillFragment;
            // String.valueOf turns a missing title into "null" instead of throwing, so the wait
            // just keeps polling.
            if (!shows.startsWith("https:")) return shows.equals(String.valueOf(screen.getTitle()));
            // The fragment may exist before its view or web view is created, so both are checked
            // before reading the URL.
            return page != null && page.getView() != null
                    && shows.equals(shadowOf((WebView) page.getView().findViewById(R.id.web_view)).getLastLoadedUrl());
        });
    }

    @Test
    public void eachLinkReachesItsScreenForASignedInMember() {
        // One sign-in serves every route; links open one after another without backing out of
        // earlier screens.
        signIn();
        for (Object[] route : ROUTES) {
            open((String) route[0]);
            reached(route);
        }
    }

    @Test
    public void eachLinkReachesItsScreenAfterSigningIn() {
        for (Object[] route : ROUTES) {
            // The screens of the route before are left: their requests go unanswered, and the session ends.
            VolleySingleton.getInstance().getRequestQueue().cancelAll(request -> true);
            // With the stored session gone, each link has to stop at LoginActivity, which
            // next(LoginActivity.class) expects.
            MyApplication.clearFromPreferences();
            open((String) route[0]);
            LoginActivity login = next(LoginActivity.class);
            ((EditText) login.findViewById(R.id.txt_email)).setText("thanhmai");
            ((EditText) login.findViewById(R.id.txt_password)).setText("matkhau123");
            // After login succeeds, the app continues on to the linked route, which reached then
            // checks.
            login.findViewById(R.id.submit).performClick();
            reached(route);
        }
    }
}
