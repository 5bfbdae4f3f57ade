/*
 * Tests what the app does on start: the login form with no member, the forced update dialog, no
 * network, a banned member, a failing ban check, a failed version check, and a signed-in member
 * going home. Each test changes the server's data, the network state or the saved token before
 * building InitialActivity, then checks the next activity, toast or dialog. One test stops the
 * server from inside the shared Volley queue at the moment the ban check is queued.
 */
package com.welnelio.vinaresearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import com.android.volley.RequestQueue;

import com.welnelio.vinaresearch.activities.InitialActivity;
import com.welnelio.vinaresearch.activities.LoginActivity;
import com.welnelio.vinaresearch.activities.MainActivity;
import com.welnelio.vinaresearch.network.VolleySingleton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class StartTest extends AppTest {

    @Test
    public void withNoMemberTheLoginFormShows() {
        Robolectric.buildActivity(InitialActivity.class).setup();
        Activity login = next(LoginActivity.class);
        assertEquals(View.VISIBLE, login.findViewById(R.id.txt_email).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.txt_password).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.submit).getVisibility());
    }

    @Test
    public void aRequiredNewerVersionShowsTheUpdateDialog() throws Exception {
        // The version data are set so that the update dialog is required.
        server.data().getJSONObject("version").put("latest", 206).put("required", 1);
        Robolectric.buildActivity(InitialActivity.class).setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        assertEquals(dialog.getContext().getString(R.string.force_update_message), message.getText().toString());
        // The required update blocks the start, so no further activity is opened.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void withNoNetworkTheToastShowsAndNothingStarts() {
        Context app = RuntimeEnvironment.getApplication();
        // No active network makes the app see no connection before any request is sent.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(InitialActivity.class).setup();
        assertEquals(app.getString(R.string.error_no_connection), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void aBannedMemberIsLoggedOut() throws Exception {
        // The first member is marked banned before a token for that member is saved.
        server.data().getJSONArray("members").getJSONObject(0).put("banned", true);
        MyApplication.saveToPreferences("Token", server.signIn("thanhmai"));
        Robolectric.buildActivity(InitialActivity.class).setup();
        nextIntent(LoginActivity.class);
        assertEquals(server.message("banned"), ShadowToast.getTextOfLatestToast());
        assertEquals("", MyApplication.readFromPreferences("Token", ""));
    }

    @Test
    public void aFailingBanCheckShowsTheNoConnectionMessage() throws Exception {
        MyApplication.saveToPreferences("Token", server.signIn("thanhmai"));
        // The server goes away as the ban check is asked, after the version check.
        RequestQueue.RequestEventListener down = (request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().contains("check-is-baned")) server.stop();
        };
        // The listener goes on the app's shared request queue, which outlives this test, so it is
        // removed in finally even if the wait fails.
        RequestQueue queue = VolleySingleton.getInstance().getRequestQueue();
        queue.addRequestEventListener(down);
        try {
            Robolectric.buildActivity(InitialActivity.class).setup();
            Context app = RuntimeEnvironment.getApplication();
            waitFor(() -> app.getString(R.string.error_no_connection).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            queue.removeRequestEventListener(down);
        }
    }

    @Test
    public void aFailedVersionCheckStillOpensTheLogin() {
        // With the server down before start, the version check fails, yet the login must still
        // open.
        server.stop();
        Robolectric.buildActivity(InitialActivity.class).setup();
        nextIntent(LoginActivity.class);
    }

    @Test
    public void aSignedInMemberGoesHome() throws Exception {
        MyApplication.saveToPreferences("Token", server.signIn("thanhmai"));
        Robolectric.buildActivity(InitialActivity.class).setup();
        Activity home = next(MainActivity.class);
        // The drawer's navigation view marks the home screen.
        assertTrue(home.findViewById(R.id.nav_view) != null);
    }
}
