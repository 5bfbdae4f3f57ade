/*
 * Each test signs a member in on the shared server from AppTest, drives the app with Robolectric,
 * and then reads the server's JSON data or the app's preferences to check what was sent. State
 * passes between steps only through the server data and the saved preferences. In the video test,
 * a click is followed through two started activities, and then the video screen is built again. In
 * the opt-in test, the page is opened through a deep-link intent several times. In the push test,
 * the home screen is built twice and the registered devices are counted.
 */
package com.welnelio.vinaresearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welnelio.vinaresearch.activities.AdsVideoActivity;
import com.welnelio.vinaresearch.activities.AdsVideoRewardActivity;
import com.welnelio.vinaresearch.activities.MainActivity;
import com.welnelio.vinaresearch.extras.Keys;
import com.welnelio.vinaresearch.fragments.MacromillFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;

/** The rewarded video, the tracking opt-in and the push registration. */
public class DeviceTest extends AppTest {

    @Test
    public void aVideoIsPaidOncePerTimeWindow() throws Exception {
        // The balance is read first so that the later checks are relative to it. For example, 1200
        // before must become 1210.
        int before = member().getInt("Point");
        View button = home("thanhmai", R.id.drawer_survey_list).findViewById(R.id.btn_ads_video);
        // The button may not have its listener or be enabled when the page first shows, and a
        // click before then would start nothing.
        waitFor(() -> button.hasOnClickListeners() && button.isEnabled());
        button.performClick();
        // Robolectric only records the started intent, so the video activity is built by hand from
        // it. Its setup leads to the reward screen that the next line waits for.
        Robolectric.buildActivity(AdsVideoActivity.class, nextIntent(AdsVideoActivity.class)).setup();
        AdsVideoRewardActivity reward = next(AdsVideoRewardActivity.class);
        assertEquals(before + 10, member().getInt("Point"));
        assertEquals("10 " + reward.getString(R.string.title_pointNumber), ((TextView) reward.findViewById(R.id.point_plus)).getText().toString());

        // A second video screen is built within the same window. Settle gives any request time to
        // land, and then no new activity may be started and the balance must stay the same.
        Robolectric.buildActivity(AdsVideoActivity.class).setup();
        settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertEquals(before + 10, member().getInt("Point"));
    }

    @Test
    public void theOptInSendsTheDevicesAdvertisingIdOnAcceptOnly() throws Exception {
        MyApplication.saveToPreferences("Token", server.signIn("thanhmai"));
        MyApplication.saveToPreferences("isRating", true); // she has rated the app: no rating prompt over the page
        // Declining must send nothing, so the member still has no advertising id after settle.
        optIn(R.id.macromill_cancel);
        settle();
        assertFalse(member().has("ads_id"));

        optIn(R.id.macromill_accept);
        // The date preference is written after the id has been sent, so waiting for it means the
        // request has finished.
        waitFor(() -> !MyApplication.readFromPreferences("adidUpdatedDate", "").isEmpty());
        assertEquals(LocalDate.now().toString(), MyApplication.readFromPreferences("adidUpdatedDate", ""));
        String id = member().getString("ads_id");
        assertFalse(id.isEmpty());
        // Clearing both the server's id and the local date makes the next accept send the id
        // again. Getting the same id back shows that the app sends the same device id each time.
        member().remove("ads_id");
        MyApplication.saveToPreferences("adidUpdatedDate", "");
        optIn(R.id.macromill_accept);
        waitFor(() -> !MyApplication.readFromPreferences("adidUpdatedDate", "").isEmpty());
        assertEquals(id, member().getString("ads_id"));
    }

    /** Opens the opt-in link, taps this button of the page, and waits for the page to close. */
    private static void optIn(int button) {
        // The extras mark the start as an opt-in deep link, and the home screen then shows the
        // opt-in fragment in the outer container, as the wait below checks.
        Intent link = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("isHandlerDeepLinks", true).putExtra("handlerType", Keys.MACROMILL)
                .putExtra("deepLinksData", "https://survey-app.example/public/cookie-tracking/opt-in");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        waitFor(() -> outer(home) instanceof MacromillFragment);
        home.findViewById(button).performClick();
        // The outer container empties after either button, so the same wait serves both accept and
        // cancel.
        waitFor(() -> outer(home) == null);
    }

    @Test
    public void thePushRegistrationIsSentOnce() throws Exception {
        MyApplication.saveToPreferences("Token", server.signIn("thanhmai"));
        Robolectric.buildActivity(MainActivity.class).setup();
        // The flag turns true once registration is done. A second home screen must not register
        // again, so exactly one device with a non-empty id is expected.
        waitFor(() -> MyApplication.readFromPreferences("registrationComplete", false));
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        assertEquals(1, server.data().getJSONArray("devices").length());
        assertTrue(server.data().getJSONArray("devices").getJSONObject(0).getString("device_id").length() > 0);
    }
}
