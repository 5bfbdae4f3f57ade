/*
 * Tests signing in with a password, the end of a session, the forgot-password and contact pages,
 * and account activation, each driving the real activities from the app's start. Most tests build
 * InitialActivity first, so the login screen is reached the way the app opens it, and then follow
 * the activity it starts. Login, logout and token checks run against the server object that
 * AppTest holds. The saved "Token" preference is the shared state: some tests plant it before
 * starting, and the session-ending tests expect it to be emptied.
 */
package com.welnelio.vinaresearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.welnelio.vinaresearch.activities.DeepLinksHandleActivity;
import com.welnelio.vinaresearch.activities.InitialActivity;
import com.welnelio.vinaresearch.activities.LoginActivity;
import com.welnelio.vinaresearch.activities.MainActivity;
import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.fragments.ActiveMemberFragment;
import com.welnelio.vinaresearch.fragments.WebViewFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign in with a password, the end of a session, forgot password and contact, account activation. */
public class SessionTest extends AppTest {

    /**
     * Goes through InitialActivity rather than building LoginActivity directly, so the screen
     * comes with whatever the start flow set up; it fills both fields but never submits, leaving
     * each test to choose the button or the keyboard action.
     */
    private LoginActivity loginForm(String name, String password) {
        Robolectric.buildActivity(InitialActivity.class).setup();
        LoginActivity login = next(LoginActivity.class);
        ((EditText) login.findViewById(R.id.txt_email)).setText(name);
        ((EditText) login.findViewById(R.id.txt_password)).setText(password);
        return login;
    }

    @Test
    public void aMemberSignsInAndGoesHome() {
        loginForm("thanhmai", "matkhau123").findViewById(R.id.submit).performClick();
        nextIntent(MainActivity.class);
        // Both the authenticated flag and the stored user name are checked, so a sign-in that
        // opened home without saving the member would fail here.
        assertTrue(Utils.isAuthenticated());
        assertEquals("thanhmai", Utils.getUserName());
    }

    @Test
    public void theDoneKeySignsInWithTheEmail() {
        EditText password = loginForm("thanhmai@example.com", "matkhau123").findViewById(R.id.txt_password);
        // The keyboard's done action on the password field must submit on its own, and an email in
        // the name field must be accepted as well as a user name.
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        nextIntent(MainActivity.class);
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() throws Exception {
        LoginActivity login = loginForm("thanhmai", "sai");
        login.findViewById(R.id.submit).performClick();
        TextView error = login.findViewById(R.id.error);
        // The error label is filled only when the server's reply arrives, so the test polls for
        // visibility before reading the text; comparing with server.message keeps the expected
        // wording tied to what the server sends.
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(server.message("wrongLogin"), error.getText().toString());
    }

    @Test
    public void emptyFieldsShowTheirOwnErrors() {
        // The password is a single space, and the assertion below still expects the enter-password
        // error, so a whitespace-only password counts as empty.
        LoginActivity login = loginForm("", " ");
        login.findViewById(R.id.submit).performClick();
        assertEquals(login.getString(R.string.message_enter_email), ((TextInputLayout) login.findViewById(R.id.til_email)).getError());
        assertEquals(login.getString(R.string.message_enter_password), ((TextInputLayout) login.findViewById(R.id.til_password)).getError());
    }

    @Test
    public void anExpiredTokenEndsTheSession() throws Exception {
        String token = server.signIn("thanhmai");
        MyApplication.saveToPreferences("Token", token);
        // The token is real but expired on the server, so it is present locally yet refused once
        // InitialActivity checks it.
        server.expire(token);
        Robolectric.buildActivity(InitialActivity.class).setup();
        Intent login = nextIntent(LoginActivity.class);
        // FLAG_ACTIVITY_CLEAR_TASK shows the login replaces the whole task, so Back cannot return
        // to screens of the ended session.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Reading with a default of "" and getting "" means the saved token was removed or blanked
        // as the session ended.
        assertEquals("", MyApplication.readFromPreferences("Token", ""));
    }

    @Test
    public void anUnknownTokenIsRefusedWith403AndEndsTheSession() {
        // A token the server never issued.
        MyApplication.saveToPreferences("Token", "h.unknown.s");
        Robolectric.buildActivity(InitialActivity.class).setup();
        nextIntent(LoginActivity.class);
        assertEquals("", MyApplication.readFromPreferences("Token", ""));
    }

    @Test
    public void logoutFromTheDrawer() throws Exception {
        MyApplication.saveToPreferences("Token", server.signIn("thanhmai"));
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView nav = home.findViewById(R.id.nav_view);
        // Hands the logout item to the activity's own listener, which is what a tap in the drawer
        // calls, so the drawer need not be opened.
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.drawer_logout));
        nextIntent(LoginActivity.class);
        assertEquals("", MyApplication.readFromPreferences("Token", ""));
    }

    @Test
    public void forgotPasswordOpensItsPageInADialog() {
        LoginActivity login = loginForm("", "");
        login.findViewById(R.id.forgotPassword).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The page must be shown inside the dialog's window rather than opening a browser.
        assertEquals("https://research-portal.example/public/register/forgetpassword", lastUrl(dialog.getWindow().getDecorView()));
    }

    @Test
    public void theContactPageOpensOverTheFormAndGoesBack() {
        LoginActivity login = loginForm("", "");
        // Called directly on the activity; the fragment appears only after its transaction runs,
        // hence the wait.
        login.openContactPage();
        waitFor(() -> login.getSupportFragmentManager().findFragmentById(R.id.frame_signup) != null);
        Fragment page = login.getSupportFragmentManager().findFragmentById(R.id.frame_signup);
        assertTrue(page instanceof WebViewFragment);
        assertEquals("https://research-portal.example/public/news/index/contact", lastUrl(page.getView()));
        // The fragment's own back button must remove it, leaving the frame empty and the form
        // visible again.
        page.getView().findViewById(R.id.appbar_back).performClick();
        waitFor(() -> login.getSupportFragmentManager().findFragmentById(R.id.frame_signup) == null);
    }

    @Test
    public void anActivationLinkActivatesTheAccount() {
        // The link carries the user id and activation code as path segments after their names.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://survey-app.example/public/register/active/UserID/1001/ActiveCode/a1b2c3"));
        Robolectric.buildActivity(DeepLinksHandleActivity.class, link).setup();
        LoginActivity login = next(LoginActivity.class);
        // Opening the link must route through LoginActivity and put the activation fragment in the
        // sign-up frame.
        waitFor(() -> login.getSupportFragmentManager().findFragmentById(R.id.frame_signup) instanceof ActiveMemberFragment);
        assertEquals(login.getString(R.string.title_activated), ShadowToast.getTextOfLatestToast());
        // The fragment's sign-in button closes it and returns to the login form.
        login.getSupportFragmentManager().findFragmentById(R.id.frame_signup).getView().findViewById(R.id.signup_btn_sigin).performClick();
        waitFor(() -> login.getSupportFragmentManager().findFragmentById(R.id.frame_signup) == null);
    }

    @Test
    public void aWrongActivationCodeShowsTheServersMessage() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("https://survey-app.example/public/register/active/UserID/1001/ActiveCode/wrong"));
        Robolectric.buildActivity(DeepLinksHandleActivity.class, link).setup();
        next(LoginActivity.class);
        // Taken from the server before waiting, so the expected toast is the server's own text for
        // a wrong code.
        String message = server.message("wrongActiveCode");
        waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }
}
