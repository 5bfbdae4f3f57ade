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

/** The rewarded video, the tracking opt-in and the push registration. */
public class DeviceTest extends AppTest {

    @Test
    public void aVideoIsPaidOncePerTimeWindow() throws Exception {
        int before = member().getInt("Point");
        View button = home("thanhmai", R.id.drawer_survey_list).findViewById(R.id.btn_ads_video);
        waitFor(() -> button.hasOnClickListeners() && button.isEnabled());
        button.performClick();
        Robolectric.buildActivity(AdsVideoActivity.class, nextIntent(AdsVideoActivity.class)).setup();
        AdsVideoRewardActivity reward = next(AdsVideoRewardActivity.class);
        assertEquals(before + 10, member().getInt("Point"));
        assertEquals("10 " + reward.getString(R.string.title_pointNumber), ((TextView) reward.findViewById(R.id.point_plus)).getText().toString());

        Robolectric.buildActivity(AdsVideoActivity.class).setup();
        settle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        assertEquals(before + 10, member().getInt("Point"));
    }

    @Test
    public void theOptInPageClosesOnAcceptWithoutPlayServices() throws Exception {
        MyApplication.saveToPreferences("Token", server.signIn("thanhmai"));
        Intent link = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("isHandlerDeepLinks", true).putExtra("handlerType", Keys.MACROMILL)
                .putExtra("deepLinksData", "https://survey-app.example/public/cookie-tracking/opt-in");
        MainActivity home = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_outer) instanceof MacromillFragment);
        home.findViewById(R.id.macromill_accept).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_outer) == null);
        settle();
        assertFalse(member().has("ads_id"));
        assertEquals("", MyApplication.readFromPreferences("adidUpdatedDate", ""));
    }

    @Test
    public void thePushRegistrationIsSentOnce() throws Exception {
        MyApplication.saveToPreferences("Token", server.signIn("thanhmai"));
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor(() -> MyApplication.readFromPreferences("registrationComplete", false));
        Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        assertEquals(1, server.data().getJSONArray("devices").length());
        assertTrue(server.data().getJSONArray("devices").getJSONObject(0).getString("device_id").length() > 0);
    }
}
