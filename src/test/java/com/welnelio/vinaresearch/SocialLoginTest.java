/*
 * Tests signing in with Facebook, Google, LINE and Apple, social sign-up in the portal's web form,
 * and the blocked-phone flow. Each provider's account is chosen up front through a static
 * signInAccount field, then the button starts the provider's screen and returnFromSignIn hands its
 * result back to LoginActivity. The Apple test plays the browser itself: it posts the form through
 * http and feeds the app's WebViewClient and WebChromeClient the events a page would raise. The
 * blocked-phone tests go through a phone dialog and then the SMS code dialog from SignupTest.
 */
package com.welnelio.vinaresearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.OAuthProvider;
import com.google.firebase.auth.PhoneAuthProvider;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.welnelio.vinaresearch.activities.InitialActivity;
import com.welnelio.vinaresearch.activities.LoginActivity;
import com.welnelio.vinaresearch.activities.MainActivity;
import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.fragments.WebViewFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/** Sign in with Facebook, Google, LINE and Apple; social sign-up in the web form; a blocked phone. */
public class SocialLoginTest extends AppTest {

    /**
     * Goes through InitialActivity so the login screen is the one the app opens, with its start
     * dialogs shown.
     */
    private static LoginActivity loginScreen() {
        Robolectric.buildActivity(InitialActivity.class).setup();
        return next(LoginActivity.class);
    }

    /** The provider's sign-in screen that the app opened returns, as the stand-in made its answer. */
    private static void returnFromSignIn(LoginActivity login) {
        ShadowActivity.IntentForResult asked = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity(); // the same start, in the app's list
        // The very intent the app started is passed back as the result data with RESULT_OK, even
        // in the cancelled case where the account is null.
        shadowOf(login).receiveResult(asked.intent, Activity.RESULT_OK, asked.intent);
    }

    private static String message(String key, String value) throws Exception {
        // Server messages are format strings; the one value fills their placeholder.
        return String.format(server.message(key), value);
    }

    @Test
    public void facebookSignsInALinkedMember() {
        // Set before the click, since the provider reads it when the sign-in screen is started.
        LoginManager.signInAccount = "mai.facebook@example.com";
        LoginActivity login = loginScreen();
        login.findViewById(R.id.btn_fb_submit).performClick();
        returnFromSignIn(login);
        nextIntent(MainActivity.class);
        assertEquals("thanhmai", Utils.getUserName());
    }

    @Test
    public void googleWithTheEmailOfAMemberFillsItInAndShowsTheMessage() throws Exception {
        GoogleSignIn.signInAccount = "thanhmai@example.com";
        LoginActivity login = loginScreen();
        login.findViewById(R.id.btn_gg_submit).performClick();
        returnFromSignIn(login);
        TextView error = login.findViewById(R.id.error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(message("socialEmailExisted", "thanhmai@example.com"), error.getText().toString());
        // The social email is copied into the login field so the member can sign in with the
        // password instead, and no session is opened.
        assertEquals("thanhmai@example.com", ((EditText) login.findViewById(R.id.txt_email)).getText().toString());
        assertFalse(Utils.isAuthenticated());
    }

    @Test
    public void aCancelledLineSignInLeavesTheForm() {
        // A null account makes the provider answer as if the member cancelled.
        LineLoginApi.signInAccount = null;
        LoginActivity login = loginScreen();
        ((EditText) login.findViewById(R.id.txt_email)).setText("thanhmai");
        login.findViewById(R.id.btn_line_submit).performClick();
        returnFromSignIn(login);
        // Runs any work the result posted before asserting that nothing changed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("thanhmai", ((EditText) login.findViewById(R.id.txt_email)).getText().toString());
        assertEquals(View.GONE, login.findViewById(R.id.error).getVisibility());
        // peek leaves the queue untouched and shows no activity was started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    /**
     * Robolectric's WebView loads no page and runs no script: the test plays the browser. It reads what the app
     * loaded, posts the portal form's fields (the form page itself is not served), and hands the app's own
     * WebViewClient and WebChromeClient the thanks page's redirect, its end and its console line.
     */
    @Test
    public void appleSignUpInTheWebFormHandsTheSessionBack() throws Exception {
        OAuthProvider.signInAccount = "an.tran@icloud.com";
        LoginActivity login = loginScreen();
        // The policy dialog already showing at login is remembered so the wait below detects the
        // new web dialog.
        Dialog policy = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.btn_apple_submit).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != policy);
        // The web view is the first child of the dialog's content frame.
        WebView web = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView browser = shadowOf(web);
        assertEquals("https://research-portal.example/public/register/social-signup/fromSrc/apple", browser.getLastLoadedUrl());
        // The app passes the provider's token and source as extra request headers on the load.
        Map<String, String> given = browser.getLastAdditionalHttpHeaders();
        assertEquals("an.tran@icloud.com", given.get("accessToken"));

        // Posts the portal form's fields to the confirm-phone API, reusing the token and source
        // the app sent as socialId and fromSrc; the reply's userid builds the thanks page address.
        JSONObject sent = new JSONObject(http("/public/api/register/confirm-phone", null, "email=an.tran%40icloud.com"
                + "&tel=0933444555&password=matkhau321&socialId=" + given.get("accessToken") + "&fromSrc=" + given.get("fromSrc")));
        String thanks = "https://research-portal.example/public/register/thanks/UserID/" + sent.getString("userid");
        // The proxy answers every method with the thanks Uri, which covers getUrl, the call that
        // matters for the redirect.
        browser.getWebViewClient().shouldOverrideUrlLoading(web, (WebResourceRequest) Proxy.newProxyInstance(
                WebResourceRequest.class.getClassLoader(), new Class<?>[]{WebResourceRequest.class}, (p, m, a) -> Uri.parse(thanks)));
        // Fetched with the headers the app last set, as the web view would send them.
        String page = http(thanks, browser.getLastAdditionalHttpHeaders(), null);
        browser.getWebViewClient().onPageFinished(web, thanks);
        // Once the thanks page finishes, the app loads a script that logs the contents of the
        // page's first pre element.
        assertEquals("javascript:console.log(document.body.getElementsByTagName('pre')[0].innerHTML);", browser.getLastLoadedUrl());
        // The fetched page body stands in for that logged text; the app reads the session from the
        // console message.
        browser.getWebChromeClient().onConsoleMessage(new ConsoleMessage(page, thanks, 1, ConsoleMessage.MessageLevel.LOG));

        assertTrue(Utils.isAuthenticated());
        // After taking the session the app restarts InitialActivity, which must then go on to
        // home.
        next(InitialActivity.class);
        nextIntent(MainActivity.class);
    }

    /** Signs in as the member whose phone is blocked, and gives a new number and the SMS code. */
    private static LoginActivity confirmBlockedPhone(String tel) {
        // This member's phone is blocked, so a correct password leads to the phone dialog instead
        // of home.
        LoginActivity login = loginScreen();
        ((EditText) login.findViewById(R.id.txt_email)).setText("hoanglong");
        ((EditText) login.findViewById(R.id.txt_password)).setText("matkhau456");
        login.findViewById(R.id.submit).performClick();
        // The phone dialog is the MaterialDialog with a custom view, which tells it apart from the
        // code dialog that has an input field.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView() != null);
        MaterialDialog phone = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(login.getString(R.string.message_blocked_phone),
                ((TextView) phone.getCustomView().findViewById(R.id.confirm_phone_content)).getText().toString());
        ((EditText) phone.getCustomView().findViewById(R.id.txt_tel)).setText(tel);
        phone.getActionButton(DialogAction.POSITIVE).performClick();
        // Passing the phone dialog makes codeDialog skip it and wait for the code dialog that
        // follows.
        SignupTest.enterCode(SignupTest.codeDialog(phone), PhoneAuthProvider.lastCode);
        return login;
    }

    @Test
    public void aBlockedPhoneIsConfirmedWithAnSmsCodeAndTheMemberGoesHome() {
        confirmBlockedPhone("0911222333");
        nextIntent(MainActivity.class);
        assertEquals("hoanglong", Utils.getUserName());
    }

    @Test
    public void aNumberOfAnotherMemberOpensTheContactPage() throws Exception {
        // The first member gets the same number, so the number given below already belongs to
        // someone else.
        server.data().getJSONArray("members").getJSONObject(0).put("tel", "0911222333");
        LoginActivity login = confirmBlockedPhone("0911222333");
        waitFor(() -> login.getSupportFragmentManager().findFragmentById(R.id.frame_signup) instanceof WebViewFragment);
        assertFalse(Utils.isAuthenticated());
    }

    private static String http(String url, Map<String, String> headers, String form) throws Exception {
        // Only the path of the given address is kept and put after server.url(), so a full portal
        // address reaches the local server; any query string is dropped.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + Uri.parse(url).getPath()).openConnection();
        if (headers != null) headers.forEach(c::setRequestProperty);
        if (form != null) {
            // Turning on output makes HttpURLConnection send a POST with the form as its body;
            // without a form the request stays a GET.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(body);
        }
        // The whole reply body is decoded as UTF-8.
        return body.toString(StandardCharsets.UTF_8);
    }
}
