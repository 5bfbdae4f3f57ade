/*
 * Tests signing up in the app's own form with an SMS code. submitForm opens the sign-up fragment
 * from the login screen and submits it; codeDialog waits for the dialog that asks for the code,
 * and enterCode answers it as a user would. The code to type is read from
 * PhoneAuthProvider.lastCode, which the code-sending step fills, so the tests never need to know
 * it in advance. SocialLoginTest reuses codeDialog and enterCode.
 */
package com.welnelio.vinaresearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.auth.PhoneAuthProvider;
import com.welnelio.vinaresearch.activities.InitialActivity;
import com.welnelio.vinaresearch.activities.LoginActivity;
import com.welnelio.vinaresearch.activities.MainActivity;
import com.welnelio.vinaresearch.extras.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign up in the app's own form (ConfirmPhoneFragment) with an SMS code. */
public class SignupTest extends AppTest {

    /** Opens the sign-up form from the login screen, fills it in and submits it. */
    private static View submitForm(String email, String tel, String password, String retype) {
        Robolectric.buildActivity(InitialActivity.class).setup();
        LoginActivity login = next(LoginActivity.class);
        login.findViewById(R.id.btn_signup).performClick();
        // The fragment is added only after the sign-up click's transaction runs, so its view is
        // not there at once.
        waitFor(() -> login.getSupportFragmentManager().findFragmentById(R.id.frame_signup) != null);
        View form = login.getSupportFragmentManager().findFragmentById(R.id.frame_signup).getView();
        ((EditText) form.findViewById(R.id.txt_confirm_email)).setText(email);
        ((EditText) form.findViewById(R.id.txt_confirm_tel)).setText(tel);
        ((EditText) form.findViewById(R.id.txt_confirm_pass)).setText(password);
        ((EditText) form.findViewById(R.id.txt_confirm_retype_pass)).setText(retype);
        // The form view is returned so tests can read the error label in it after submitting.
        form.findViewById(R.id.submit_confirm_phone).performClick();
        return form;
    }

    /** The dialog that asks for the SMS code, once one other than the previous shows. */
    static MaterialDialog codeDialog(MaterialDialog previous) {
        // All three conditions are needed: a dialog other than the one passed in, a
        // MaterialDialog, and one with an input field, so the phone dialog with a custom view or a
        // plain message dialog is skipped; passing null accepts the first such dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText() != null);
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    static void enterCode(MaterialDialog dialog, String code) {
        dialog.getInputEditText().setText(code);
        // Pressing the positive action is what submits the code, just as a tap would.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }


    @Test
    public void aNewMemberSignsUpWithTheSmsCodeAndThenSignsInWithThePassword() {
        submitForm("lan.nguyen@example.com", "0912345678", "matkhau789", "matkhau789");
        // lastCode holds the code last sent, so typing it passes the SMS check.
        enterCode(codeDialog(null), PhoneAuthProvider.lastCode);
        nextIntent(MainActivity.class);
        assertEquals("lan.nguyen", Utils.getUserName());

        // A fresh LoginActivity signs in with the new email and password, proving the account was
        // stored with the chosen password and not only a session.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.txt_email)).setText("lan.nguyen@example.com");
        ((EditText) login.findViewById(R.id.txt_password)).setText("matkhau789");
        login.findViewById(R.id.submit).performClick();
        nextIntent(MainActivity.class);
        assertTrue(Utils.isAuthenticated());
    }

    @Test
    public void aWrongCodeReopensTheCodeDialogWithTheError() {
        submitForm("lan.nguyen@example.com", "0912345678", "matkhau789", "matkhau789");
        MaterialDialog first = codeDialog(null);
        // Picks a code sure to differ from the sent one: if the sent code is 000000 it types
        // 111111, otherwise 000000.
        enterCode(first, PhoneAuthProvider.lastCode.equals("000000") ? "111111" : "000000");
        // Passing the first dialog makes the wait skip it, so only the reopened dialog, carrying
        // the error text, is read.
        assertEquals("Mã xác minh không đúng.", codeDialog(first).getContentView().getText().toString());
        assertFalse(Utils.isAuthenticated());
    }

    @Test
    public void passwordsThatDoNotMatchSendNoCode() {
        // lastCode is static and keeps its value from earlier tests, so it is cleared here; still
        // null at the end means no code was sent.
        PhoneAuthProvider.lastCode = null;
        View form = submitForm("lan.nguyen@example.com", "0912345678", "matkhau789", "matkhau788");
        TextView error = form.findViewById(R.id.confirm_phone_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(form.getContext().getString(R.string.message_pass_not_match), error.getText().toString());
        assertNull(PhoneAuthProvider.lastCode);
    }

    @Test
    public void anEmailAlreadyRegisteredShowsTheServersMessage() throws Exception {
        // An already registered email passes the form and the SMS step, and only the server
        // refuses it.
        View form = submitForm("thanhmai@example.com", "0912345678", "matkhau789", "matkhau789");
        enterCode(codeDialog(null), PhoneAuthProvider.lastCode);
        TextView error = form.findViewById(R.id.confirm_phone_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(server.message("emailExisted"), error.getText().toString());
    }

    @Test
    public void withTheServerDownTheReportAndTheSignUpSaySo() {
        View form = submitForm("lan.nguyen@example.com", "0912345678", "matkhau789", "matkhau789");
        MaterialDialog dialog = codeDialog(null);
        // Stopped after the code dialog shows, so the code was sent but both the report link and
        // the final sign-up must fail.
        server.stop();
        Spanned text = (Spanned) dialog.getContentView().getText();
        // The first clickable span in the dialog text is the link for a missing SMS; calling its
        // onClick does what a tap on it would.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(dialog.getContentView());
        String failed = form.getContext().getString(R.string.error_unexpected);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
        enterCode(dialog, PhoneAuthProvider.lastCode);
        TextView error = form.findViewById(R.id.confirm_phone_error);
        waitFor(() -> error.getVisibility() == View.VISIBLE);
        // The same unexpected-error text appears both as the report's toast and in the form's
        // error label.
        assertEquals(failed, error.getText().toString());
    }

    @Test
    public void theNoSmsLinkReportsTheNumberAndShowsTheServersMessage() throws Exception {
        submitForm("lan.nguyen@example.com", "0912345678", "matkhau789", "matkhau789");
        TextView content = codeDialog(null).getContentView();
        Spanned text = (Spanned) content.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
        // The server's message is a format string whose placeholder takes the reported phone
        // number.
        String shown = String.format(server.message("smsReported"), "0912345678");
        waitFor(() -> shown.equals(ShadowToast.getTextOfLatestToast()));
    }
}
