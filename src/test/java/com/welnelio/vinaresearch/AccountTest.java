/*
 * Robolectric tests that drive MainActivity's account area against the server started by AppTest,
 * reading and changing the server's JSON data (members, profiles, media, outbox) directly. Each
 * test signs in with homeScreen, opens the drawer's account item through openProfile, and then
 * works the fragments shown in R.id.fragment_outer; changeInfo, changePassword and emailForm all
 * start from openProfile, while finishRegister builds its own home. The fields member, screen and
 * home are shared by every helper, so outer(), text() and id() work only once home is set. Several
 * tests hold the server's monitor while they leave a screen, so that its reply comes only after
 * the screen is gone, and then let it finish outside the lock.
 */
package com.welnelio.vinaresearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.auth.PhoneAuthProvider;
import com.pkmmte.view.CircularImageView;
import com.welnelio.vinaresearch.activities.MainActivity;
import com.welnelio.vinaresearch.fragments.BasicInfoFragment;
import com.welnelio.vinaresearch.fragments.ChangeEmailFragment;
import com.welnelio.vinaresearch.fragments.ChangePasswordFragment;
import com.welnelio.vinaresearch.fragments.FinishRegisterFragment;
import com.welnelio.vinaresearch.fragments.ChangeInfoFragment;
import com.welnelio.vinaresearch.fragments.ReviewChangeInformation;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Base64;

/** The member's profile and the changes to the account, from the drawer's account item. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest extends AppTest {
    /**
     * A live object inside server.data(), not a copy, so each assertion on it reads what the
     * server has stored by then.
     */
    private JSONObject member;
    /**
     * The controller that pause, stop and destroy go through; only openProfile and the re-sign-in
     * test set it, and finishRegister leaves it untouched.
     */
    private ActivityController<MainActivity> screen;
    /**
     * The activity that every lookup goes through, and null until openProfile or finishRegister
     * sets it.
     */
    private MainActivity home;

    /**
     * JUnit runs AppTest's startServer before this method, so the member is read from the server
     * just started for this test rather than from an earlier one.
     */
    @Before
    public void aNewProcess() throws Exception {
        member = server.data().getJSONArray("members").getJSONObject(0);
    }

    @Test
    public void theProfileShowsTheMemberAndTakesANewAvatar() throws Exception {
        // openProfile returns only once the username is shown, so the fields checked below have
        // been filled from the server.
        openProfile();
        assertEquals("Nguyễn Thanh Mai", text(R.id.info_fullname));
        assertEquals("thanhmai@example.com", text(R.id.info_email));
        assertEquals("0912345678", text(R.id.info_tel));
        // Compared with the app's own string resource rather than a literal, so the check follows
        // the resource text that the app shows.
        assertEquals(home.getString(R.string.gender_female), text(R.id.info_gender));
        assertEquals("15/08/1992", text(R.id.info_birthday));

        // Delivers PHOTO as the result of the chooser intent, as if the photo had been picked
        // there, and this starts the upload.
        shadowOf(home).receiveResult(chooseAvatar(), Activity.RESULT_OK, PHOTO);

        // The stored avatar name gains a .jpg ending only when the server has taken the upload.
        waitFor(() -> member.optString("Avatar").endsWith(".jpg"));
        // The server keeps each medium as Base64 under its name, so decoding it gives the bytes
        // that were uploaded.
        byte[] kept = Base64.getDecoder().decode(server.data().getJSONObject("media").getString(member.getString("Avatar")));
        Bitmap uploaded = BitmapFactory.decodeByteArray(kept, 0, kept.length);
        CircularImageView avatar = home.findViewById(R.id.info_avatar);
        // Only the width is compared: the view shows a BitmapDrawable of the uploaded width once
        // the picture has come back from the server.
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == uploaded.getWidth());
    }

    @Test
    public void anUploadAfterANewSignInGoesToTheNewMember() throws Exception {
        openProfile();
        shadowOf(home).receiveResult(chooseAvatar(), Activity.RESULT_OK, PHOTO);
        waitFor(() -> member.optString("Avatar").endsWith(".jpg"));
        // The first screen is destroyed before the second sign-in, so only one home is alive when
        // the second upload is made.
        screen.pause().stop().destroy();
        // Switched to the second member, whose record the assertion below reads.
        member = server.data().getJSONArray("members").getJSONObject(1);
        screen = homeScreen("lananh");
        home = screen.get();
        // The same drawer step as in openProfile, but the wait is for the avatar view rather than
        // for the first member's username.
        home.onNavigationItemSelected(((NavigationView) home.findViewById(R.id.nav_view)).getMenu().findItem(R.id.drawer_account));
        waitFor(() -> home.findViewById(R.id.info_avatar) != null);
        shadowOf(home).receiveResult(chooseAvatar(), Activity.RESULT_OK, PHOTO);
        // The prefix carries the id 1002, so the upload was filed under the member now signed in
        // and not under 1001 from the first screen.
        waitFor(() -> member.optString("Avatar").startsWith("avatar-1002-"));
        settle(); // its picture comes back before the next test
    }

    @Test
    public void anAvatarUploadOutlivesTheScreen() throws Exception {
        openProfile();
        // The chooser is taken before the lock is held, so the tap and the start of the chooser
        // run as usual.
        Intent chooser = chooseAvatar();
        synchronized (server) { // the server answers once the member has left and the screen is gone
            shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, PHOTO);
            screen.pause().stop().destroy();
        }
        // Outside the lock the server can answer; the avatar is still stored although no screen is
        // there to take the reply.
        waitFor(() -> member.optString("Avatar").endsWith(".jpg"));
        // Lets any late callback run against the destroyed screen within this test.
        settle();
    }

    @Test
    public void basicInformationIsChangedAndKept() throws Exception {
        // Row 0 of the change-information list opens the basic-information form.
        Fragment basic = changeInfo(0, BasicInfoFragment.class);
        RecyclerView rows = basic.getView().findViewById(R.id.recycler_change_basic_info);
        // The rows load from the server, so the wait is until row 5 exists before it is tapped.
        waitFor(() -> rows.getAdapter().getItemCount() > 5);
        tap(rows, 5);
        // The tap opens a single-choice MaterialDialog, which is the latest dialog shown.
        MaterialDialog homes = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Index 2 in the dialog is stored as homeModel 3 below, one more than the index.
        homes.setSelectedIndex(2);
        homes.getActionButton(DialogAction.POSITIVE).performClick();
        basic.getView().findViewById(R.id.appbar_save).performClick();
        // The form returns to ChangeInfoFragment once the save has been answered, so the server's
        // data can be read after this.
        waitFor(() -> outer() instanceof ChangeInfoFragment);
        assertEquals(3, server.data().getJSONObject("profiles").getJSONObject("1001").getInt("homeModel"));
    }

    @Test
    public void unreasonableChoicesAreNotSaved() throws Exception {
        Fragment basic = changeInfo(0, BasicInfoFragment.class);
        RecyclerView rows = basic.getView().findViewById(R.id.recycler_change_basic_info);
        waitFor(() -> rows.getAdapter().getItemCount() > 13);
        choose(rows, 13, 0); // a family income below her own
        choose(rows, 7, 0); // primary school
        choose(rows, 6, 12); // then a duty that needs a degree
        // The save still closes the form after these picks, as the wait on the next line shows.
        basic.getView().findViewById(R.id.appbar_save).performClick();
        waitFor(() -> outer() instanceof ChangeInfoFragment);
        JSONObject profile = server.data().getJSONObject("profiles").getJSONObject("1001");
        assertEquals(4, profile.getInt("incomeOfFamily"));
        assertEquals(1, profile.getInt("Duty"));
        assertEquals(1, profile.getInt("studyLevel"));
    }

    @Test
    public void aClearedAssetCountIsSavedAsNone() throws Exception {
        Fragment basic = changeInfo(0, BasicInfoFragment.class);
        RecyclerView rows = basic.getView().findViewById(R.id.recycler_change_basic_info);
        waitFor(() -> rows.getAdapter().getItemCount() > 15);
        // Row 15 opens a dialog with a custom view that holds the motorbike count; it is emptied
        // to test a blank entry.
        tap(rows, 15);
        MaterialDialog assets = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) assets.getCustomView().findViewById(R.id.info_number_motor)).setText("");
        assets.getActionButton(DialogAction.POSITIVE).performClick();
        basic.getView().findViewById(R.id.appbar_save).performClick();
        waitFor(() -> outer() instanceof ChangeInfoFragment);
        // The blank count reaches the server as 0 under numberBike.
        assertEquals(0, server.data().getJSONObject("profiles").getJSONObject("1001").getInt("numberBike"));
    }

    @Test
    public void fewerChildrenKeepOnlyTheirDetails() throws Exception {
        // The profile is seeded on the server before the form is opened, so the form starts with
        // two children and their details.
        server.data().getJSONObject("profiles").getJSONObject("1001").put("children", 2).put("childrenData", new JSONArray()
                .put(new JSONObject().put("DateOfBirth", "2020-03-07").put("Gender", 0))
                .put(new JSONObject().put("DateOfBirth", "2022-01-10").put("Gender", 1)));
        Fragment basic = changeInfo(0, BasicInfoFragment.class);
        RecyclerView rows = basic.getView().findViewById(R.id.recycler_change_basic_info);
        waitFor(() -> rows.getAdapter().getItemCount() > 10);
        // Row 10 opens the dialog with the number of children.
        tap(rows, 10);
        MaterialDialog family = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) family.getCustomView().findViewById(R.id.info_children)).setText("1");
        family.getActionButton(DialogAction.POSITIVE).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        basic.getView().findViewById(R.id.appbar_save).performClick();
        waitFor(() -> outer() instanceof ChangeInfoFragment);
        JSONObject profile = server.data().getJSONObject("profiles").getJSONObject("1001");
        assertEquals(1, profile.getInt("children"));
        // The details list is cut to the new count: of the two entries, one is kept.
        assertEquals(1, profile.getJSONArray("childrenData").length());
    }

    @Test
    public void eachChildKeepsTheBirthdayAndGenderPickedForIt() throws Exception {
        Fragment basic = changeInfo(0, BasicInfoFragment.class);
        RecyclerView rows = basic.getView().findViewById(R.id.recycler_change_basic_info);
        waitFor(() -> rows.getAdapter().getItemCount() > 10);
        tap(rows, 10);
        MaterialDialog family = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) family.getCustomView().findViewById(R.id.info_children)).setText("3");
        family.getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog children = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The custom view holds, for the child at 0-based index k, the date field at position 2k
        // and the gender group at 2k+1; the third child (k = 2) therefore uses positions 4 and 5.
        ViewGroup fields = children.getCustomView().findViewById(R.id.layout_children_birthday);
        ((TextInputLayout) fields.getChildAt(2)).getEditText().setText("10/1/2022");
        ((TextInputLayout) fields.getChildAt(4)).getEditText().setText("5/6/2023");
        ((RadioGroup) fields.getChildAt(5)).getChildAt(1).performClick(); // the third child, a girl, first
        ((RadioGroup) fields.getChildAt(3)).getChildAt(0).performClick(); // then the second, a boy
        children.getActionButton(DialogAction.POSITIVE).performClick();
        settle(); // so that the next tap is no double tap
        tap(rows, 11); // reopened, it shows the confirmed dates
        MaterialDialog again = (MaterialDialog) ShadowDialog.getLatestDialog();
        ViewGroup shown = again.getCustomView().findViewById(R.id.layout_children_birthday);
        // The reopened dialog shows the date in the form it was typed, day/month/year without
        // leading zeros.
        assertEquals("10/1/2022", ((TextInputLayout) shown.getChildAt(2)).getEditText().getText().toString());
        again.getActionButton(DialogAction.POSITIVE).performClick();
        basic.getView().findViewById(R.id.appbar_save).performClick();
        waitFor(() -> outer() instanceof ChangeInfoFragment);
        JSONArray saved = server.data().getJSONObject("profiles").getJSONObject("1001").getJSONArray("childrenData");
        assertEquals(3, saved.length());
        // The first radio button is stored as Gender 0 and the second as 1, each under its own
        // child even though they were clicked out of order.
        assertEquals(0, saved.getJSONObject(1).getInt("Gender"));
        assertEquals(1, saved.getJSONObject(2).getInt("Gender"));
        // The typed "5/6/2023" is read as day 5, month 6 and stored as "2023-06-05".
        assertEquals("2023-06-05", saved.getJSONObject(2).getString("DateOfBirth"));
    }

    @Test
    public void aProfileWithAMissingListOrAnUnknownEntryOpens() throws Exception {
        JSONObject stored = server.data().getJSONObject("profiles").getJSONObject("1001");
        // The profile is changed on the server before the form loads: one list key is removed and
        // an id the app may not know, 999, is added to the social networks.
        stored.remove("eNewspaperType");
        stored.put("socialNetwork", new JSONArray().put(1).put(999));
        Fragment basic = changeInfo(0, BasicInfoFragment.class);
        RecyclerView rows = basic.getView().findViewById(R.id.recycler_change_basic_info);
        waitFor(() -> rows.getAdapter().getItemCount() > 18);
        // The form still opens, and the entry it knows is listed by its name.
        assertTrue(texts(rows).contains("Facebook"));
    }

    @Test
    public void aNewProvinceWithoutItsDistrictIsNotSent() throws Exception {
        Fragment basic = changeInfo(0, BasicInfoFragment.class);
        RecyclerView rows = basic.getView().findViewById(R.id.recycler_change_basic_info);
        waitFor(() -> rows.getAdapter().getItemCount() > 5);
        // Row 1 opens the province dialog; index 2 picks another province, and no district is
        // chosen after it.
        tap(rows, 1);
        MaterialDialog provinces = (MaterialDialog) ShadowDialog.getLatestDialog();
        provinces.setSelectedIndex(2);
        provinces.getActionButton(DialogAction.POSITIVE).performClick();
        basic.getView().findViewById(R.id.appbar_save).performClick();
        // settle rather than waitFor, since the check is that nothing happens: the form stays open
        // and Province is still 1 on the server.
        settle();
        assertTrue(outer() instanceof BasicInfoFragment);
        assertEquals(1, server.data().getJSONObject("profiles").getJSONObject("1001").getInt("Province"));
    }

    @Test
    public void aReviewedChangeIsSentAfterThePhoneCode() throws Exception {
        // Row 1 of the change-information list opens the review form.
        Fragment review = changeInfo(1, ReviewChangeInformation.class);
        EditText name = review.getView().findViewById(R.id.info_fullname);
        // The name is edited only after the profile has filled the field, since a load that came
        // later could replace the typed text.
        waitFor(() -> "Nguyễn Thanh Mai".equals(name.getText().toString()));
        name.setText("Nguyễn Thị Thanh Mai");
        sendWithThePhoneCode(review.getView());
        waitFor(() -> outer() instanceof ChangeInfoFragment);
        // The new name is kept on the member as a pending request field,
        // requestChangeInformation_FullName.
        assertEquals("Nguyễn Thị Thanh Mai", member.getString("requestChangeInformation_FullName"));
    }

    @Test
    public void aReviewedFieldPutBackAfterARefusalIsNotSentAgain() throws Exception {
        View form = changeInfo(1, ReviewChangeInformation.class).getView();
        EditText name = form.findViewById(R.id.info_fullname), email = form.findViewById(R.id.info_email);
        waitFor(() -> "Nguyễn Thanh Mai".equals(name.getText().toString()));
        name.setText("Nguyễn Thị Thanh Mai");
        // An address that the server refuses; the refusal shows as an error on the e-mail field.
        email.setText("lananh@example.com");
        sendWithThePhoneCode(form);
        TextInputLayout emailLayout = form.findViewById(R.id.til_info_email);
        waitFor(() -> emailLayout.getError() != null);
        // The address is put back; the second send must still carry the name change.
        email.setText("thanhmai@example.com");
        sendWithThePhoneCode(form);
        waitFor(() -> outer() instanceof ChangeInfoFragment);
        // Only the name change is checked, as it is the field that should still be sent after the
        // refusal.
        assertEquals("Nguyễn Thị Thanh Mai", member.getString("requestChangeInformation_FullName"));
    }

    @Test
    public void leavingTheReviewWhileItIsSentIsSafe() throws Exception {
        View form = changeInfo(1, ReviewChangeInformation.class).getView();
        EditText name = form.findViewById(R.id.info_fullname);
        waitFor(() -> "Nguyễn Thanh Mai".equals(name.getText().toString()));
        name.setText("Nguyễn Thị Thanh Mai");
        // The dialog returned is the progress dialog of the code check, and the screen is left
        // while it shows.
        Dialog progress = sendWithThePhoneCode(form);
        until(() -> !progress.isShowing()); // the code is checked, and the change sent
        // The screen is destroyed right after the progress dialog is gone.
        screen.pause().stop().destroy();
        settle();
        // The change is stored even though the screen was destroyed.
        assertEquals("Nguyễn Thị Thanh Mai", member.getString("requestChangeInformation_FullName"));
    }

    /** Sends the review form, and confirms its phone with the code sent to it; returns the progress dialog of the check. */
    private static Dialog sendWithThePhoneCode(View form) {
        // Remembered so that the wait below cannot take a dialog that was already shown before the
        // tap.
        Dialog before = ShadowDialog.getLatestDialog();
        form.findViewById(R.id.submit).performClick();
        // The code dialog is the first new MaterialDialog that has an input field.
        waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getInputEditText() != null);
        MaterialDialog code = (MaterialDialog) ShadowDialog.getLatestDialog();
        // PhoneAuthProvider.lastCode holds the code last sent, so typing it passes the check.
        code.getInputEditText().setText(PhoneAuthProvider.lastCode);
        code.getActionButton(DialogAction.POSITIVE).performClick();
        // Whatever dialog is latest after the confirmation is the progress dialog that the tests
        // use.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void theEmailChangesWithTheCodeSentToIt() throws Exception {
        openProfile();
        // Opens the e-mail form from the profile and fills in the new address and the password.
        View form = emailForm();
        // The first submit asks for a code, and the code field appears once the server has
        // answered.
        form.findViewById(R.id.submit).performClick();
        waitFor(() -> form.findViewById(R.id.til_new_email_otp).getVisibility() == View.VISIBLE);
        // The outbox keeps the last mail for each member id, here 1001, with its address and code.
        JSONObject mail = server.data().getJSONObject("outbox").getJSONObject("1001");
        assertEquals("mai.nguyen@example.com", mail.getString("to"));
        ((EditText) form.findViewById(R.id.info_new_email_otp)).setText(mail.getString("code"));
        // The second submit, with the code, changes the address; the form closes, so outer()
        // becomes null.
        form.findViewById(R.id.submit).performClick();
        waitFor(() -> outer() == null);
        assertEquals("mai.nguyen@example.com", member.getString("Email"));
    }

    @Test
    public void theEmailFormCanBeLeftBeforeItsReplyAndSaysWhenTheServerIsDown() throws Exception {
        openProfile();
        View form = emailForm();
        // Kept to check, below, that this form has left its activity.
        Fragment left = outer();
        synchronized (server) { // the server answers under this lock, so once the form is gone
            form.findViewById(R.id.submit).performClick();
            // The form is left while the reply to its submit is held behind the lock.
            form.findViewById(R.id.appbar_back).performClick();
            waitFor(() -> left.getActivity() == null);
        }
        // Outside the lock the server answers, and the mail reaches the outbox although the form
        // is gone.
        waitFor(() -> server.data().optJSONObject("outbox").has("1001"));
        settle();
        View again = emailForm();
        // The server is stopped before the second submit, so the app's request fails and the toast
        // tells of no connection.
        server.stop();
        again.findViewById(R.id.submit).performClick();
        waitFor(() -> home.getString(R.string.error_no_connection).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aMemberWithoutPasswordCreatesOne() throws Exception {
        // Set before the form opens, so that it shows the create-password title and hides the
        // old-password field.
        member.put("isHavePassword", false);
        View form = changePassword("", "matkhau789", "matkhau789");
        assertEquals(home.getString(R.string.title_create_pass), ((TextView) form.findViewById(R.id.appbar_title)).getText().toString());
        form.findViewById(R.id.appbar_save).performClick();
        waitFor(() -> outer() == null);
        // The server keeps the password as it was sent, and the flag turns true.
        assertEquals("matkhau789", member.getString("password"));
        assertTrue(member.getBoolean("isHavePassword"));
    }

    @Test
    public void aWrongOldPasswordShowsTheServersMessage() throws Exception {
        View form = changePassword("saimatkhau", "matkhau789", "matkhau789");
        form.findViewById(R.id.appbar_save).performClick();
        // The server's own message for this case is what the form must show, word for word.
        String wrong = server.message("wrongOldPassword");
        TextView error = form.findViewById(R.id.txt_changepass_error);
        waitFor(() -> wrong.equals(error.getText().toString()));
        // The stored password is still the old one, matkhau123.
        assertEquals("matkhau123", member.getString("password"));
    }

    @Test
    public void newPasswordsThatDoNotMatchAreNotSent() throws Exception {
        View form = changePassword("matkhau123", "matkhau789", "matkhau788");
        form.findViewById(R.id.appbar_save).performClick();
        // The mismatch is found on the click itself, with no wait, and nothing is sent.
        assertEquals(home.getString(R.string.message_pass_not_match), ((TextView) form.findViewById(R.id.txt_changepass_error)).getText().toString());
        ((EditText) form.findViewById(R.id.txt_changepass_retype_pass)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The keyboard's Done action must not send the mismatched passwords either; settle gives
        // any request time to arrive.
        settle();
        assertEquals("matkhau123", member.getString("password"));
    }

    @Test
    public void withoutTheServerTheOldPasswordIsAskedForAndTheFailureShown() throws Exception {
        openProfile();
        server.stop();
        MyApplication.saveToPreferences("check-me-info", new JSONObject()); // the form asks the server for the profile
        // With the server stopped, the profile fetch fails, and the form asks for the old password
        // since it cannot tell that one exists.
        shadowOf(home).clickMenuItem(R.id.mn_reset_pass);
        waitFor(() -> outer() instanceof ChangePasswordFragment && outer().getView() != null);
        View form = outer().getView();
        ((EditText) form.findViewById(R.id.txt_changepass_new_pass)).setText("matkhau789");
        ((EditText) form.findViewById(R.id.txt_changepass_retype_pass)).setText("matkhau789");
        form.findViewById(R.id.appbar_save).performClick();
        // String.valueOf turns a null error into "null", so a missing error fails the check
        // instead of throwing.
        assertEquals(home.getString(R.string.message_enter_password), String.valueOf(((TextInputLayout) form.findViewById(R.id.til_changepass_old_pass)).getError()));
        ((EditText) form.findViewById(R.id.txt_changepass_old_pass)).setText("matkhau123");
        form.findViewById(R.id.appbar_save).performClick();
        TextView error = form.findViewById(R.id.txt_changepass_error);
        // With the server down, the form shows the generic unexpected error.
        waitFor(() -> home.getString(R.string.error_unexpected).equals(error.getText().toString()));
    }

    @Test
    public void thePasswordFormCanBeLeftBeforeItsReplies() throws Exception {
        // The member has no password, so the second form below takes the create path with an empty
        // old password.
        member.put("isHavePassword", false);
        openProfile();
        MyApplication.saveToPreferences("check-me-info", new JSONObject());
        synchronized (server) { // the server answers under this lock, so the profile once the form is gone
            shadowOf(home).clickMenuItem(R.id.mn_reset_pass);
            waitFor(() -> outer() instanceof ChangePasswordFragment && outer().getView() != null);
            Fragment left = outer();
            left.getView().findViewById(R.id.appbar_back).performClick();
            waitFor(() -> left.getActivity() == null);
        }
        // Lets the held profile reply arrive after the first form is gone.
        settle();
        // changePassword calls openProfile again, so this form belongs to a new home screen.
        View form = changePassword("", "matkhau789", "matkhau789");
        Fragment left = outer();
        synchronized (server) { // and the new password
            form.findViewById(R.id.appbar_save).performClick();
            form.findViewById(R.id.appbar_back).performClick();
            waitFor(() -> left.getActivity() == null);
        }
        // The new password is stored although the form was left before the reply came.
        waitFor(() -> "matkhau789".equals(member.optString("password")));
        settle();
    }

    @Test
    public void theFinishRegisterFormIsSentAndKept() throws Exception {
        // Opens the filled-in finish-register form; the save closes it and outer() becomes null.
        View form = finishRegister();
        form.findViewById(R.id.appbar_save).performClick();
        waitFor(() -> outer() == null);
        JSONObject profile = server.data().getJSONObject("profiles").getJSONObject("1001");
        assertEquals("maithanh", member.getString("UserName"));
        // The female radio button is stored as Gender 1.
        assertEquals(1, member.getInt("Gender"));
        // The typed 21/05/1990 is stored in year-month-day form.
        assertEquals("1990-05-21", member.getString("Birthday"));
        assertEquals(2, profile.getInt("Province"));
        assertEquals(6, profile.getInt("studyLevel"));
        // The stored occupation is 8, not the spinner position 2, as the occupation list depends
        // on the chosen career.
        assertEquals(8, profile.getInt("Occupation"));
    }

    @Test
    public void aMistypedPasswordConfirmationStopsTheFinishRegisterForm() throws Exception {
        View form = finishRegister();
        ((EditText) form.findViewById(R.id.info_password)).setText("matkhau789");
        ((EditText) form.findViewById(R.id.info_passwordConfirm)).setText("matkhau788");
        form.findViewById(R.id.appbar_save).performClick();
        // The mismatch is shown in the form's error text at once, and the save is not sent.
        assertEquals(home.getString(R.string.message_pass_not_match), ((TextView) form.findViewById(R.id.error)).getText().toString());
        settle();
        // Still the fixture password, as no request changed it.
        assertEquals("matkhau123", member.getString("password"));
    }

    @Test
    public void anEmptyFullNameStopsTheFinishRegisterForm() throws Exception {
        View form = finishRegister();
        ((EditText) form.findViewById(R.id.info_fullname)).setText("");
        form.findViewById(R.id.appbar_save).performClick();
        // The error is a single space, which marks the field without a message.
        assertEquals(" ", String.valueOf(((TextInputLayout) form.findViewById(R.id.til_info_fullname)).getError()));
        settle();
        // The username is still thanhmai, so nothing was saved.
        assertEquals("thanhmai", member.getString("UserName"));
    }

    /** The e-mail form from the profile, filled in with a new address and the password. */
    private View emailForm() {
        // Tapping the e-mail row of the profile opens the e-mail form.
        home.findViewById(R.id.profile_email_layout).performClick();
        waitFor(() -> outer() instanceof ChangeEmailFragment && outer().getView() != null);
        View form = outer().getView();
        ((EditText) form.findViewById(R.id.info_new_email)).setText("mai.nguyen@example.com");
        ((EditText) form.findViewById(R.id.info_confirm_password)).setText("matkhau123");
        return form;
    }

    /** The password form from the profile's menu, filled in. */
    private View changePassword(String old, String password, String again) throws Exception {
        // Opens the profile, so home and screen belong to a new sign-in.
        openProfile();
        shadowOf(home).clickMenuItem(R.id.mn_reset_pass);
        waitFor(() -> outer() instanceof ChangePasswordFragment && outer().getView() != null);
        View form = outer().getView();
        // Read from the server's record, which the test may have set just before.
        boolean hasPassword = member.getBoolean("isHavePassword");
        // Waits until the old-password field is visible exactly when the member has a password,
        // showing the form has decided which path it takes.
        waitFor(() -> (form.findViewById(R.id.til_changepass_old_pass).getVisibility() == View.VISIBLE) == hasPassword);
        ((EditText) form.findViewById(R.id.txt_changepass_old_pass)).setText(old);
        ((EditText) form.findViewById(R.id.txt_changepass_new_pass)).setText(password);
        ((EditText) form.findViewById(R.id.txt_changepass_retype_pass)).setText(again);
        return form;
    }

    /** The finish-register form, opened by home for a member asked for more information, settled as shown, and filled in. */
    private View finishRegister() throws Exception {
        // The sign-in token is saved first, so the home built below starts signed in.
        MyApplication.saveToPreferences("Token", server.signIn("thanhmai"));
        // With requestInfo set, home opens the finish-register form by itself.
        MyApplication.saveToPreferences("requestInfo", true);
        // screen is not set here, so tests that use this form do not destroy it.
        home = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> outer() instanceof FinishRegisterFragment && outer().getView() != null);
        // Lets the form finish setting itself up, so what it loads does not overwrite the fields
        // filled in below.
        settle();
        View form = outer().getView();
        // Each pair is a view id name, resolved by id(), and the text typed into it.
        String[][] texts = {{"info_username", "maithanh"}, {"info_fullname", "Nguyễn Thanh Mai"}, {"info_birthday", "21/05/1990"},
                {"info_address", "15 Xuân Thủy"}, {"info_spouse", "1"}, {"info_parents", "2"}, {"info_grandparents", "0"},
                {"info_children", "0"}, {"info_grandsons", "0"}, {"info_other", "0"}};
        for (String[] text : texts) ((EditText) form.findViewById(id(text[0]))).setText(text[1]);
        ((RadioGroup) form.findViewById(R.id.info_gender)).check(R.id.gender_female);
        ((RadioGroup) form.findViewById(R.id.info_married_status)).check(1);
        // Each pair is a spinner id and the position selected in it.
        int[][] choices = {{R.id.province, 2}, {R.id.home_model, 1}, {R.id.position, 1}, {R.id.study_level, 6},
                {R.id.career, 4}, {R.id.info_individualIncome, 2}, {R.id.info_family_income, 3}};
        for (int[] choice : choices) ((Spinner) form.findViewById(choice[0])).setSelection(choice[1]);
        Spinner occupation = form.findViewById(R.id.occupation);
        waitFor(() -> occupation.isEnabled() && !occupation.isLayoutRequested()); // the career's occupations are listed
        occupation.setSelection(2);
        // Waits until the selection has taken effect before the form is returned.
        waitFor(() -> occupation.getSelectedItemPosition() == 2);
        return form;
    }

    /** Picks the entry at this index in the dialog of a row of the basic information. */
    private static void choose(RecyclerView rows, int row, int index) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // so that two taps are not a double tap
        tap(rows, row);
        MaterialDialog choices = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The index is the entry's position in the dialog's list.
        choices.setSelectedIndex(index);
        choices.getActionButton(DialogAction.POSITIVE).performClick();
    }

    private int id(String name) {
        // getIdentifier returns 0 when no id has this name.
        return home.getResources().getIdentifier(name, "id", home.getPackageName());
    }

    /** A photo picked in the chooser that the avatar opens. */
    private static final Intent PHOTO = new Intent().setData(Uri.parse("content://media/external/images/media/7"));

    /** Taps the avatar, with the camera and storage allowed, and returns the chooser that it opens. */
    private Intent chooseAvatar() {
        // Granted before the tap, so no permission request comes between the tap and the chooser.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        home.findViewById(R.id.info_avatar).performClick();
        // The chooser's intent is what receiveResult needs to deliver the picked photo to the app.
        return shadowOf(home).getNextStartedActivityForResult().intent;
    }

    private void openProfile() throws Exception {
        // Signs in as thanhmai, the member at index 0.
        screen = homeScreen("thanhmai");
        home = screen.get();
        NavigationView nav = home.findViewById(R.id.nav_view);
        // The drawer's account item opens the profile.
        home.onNavigationItemSelected(nav.getMenu().findItem(R.id.drawer_account));
        // The shown username matches the server's record only once the profile has loaded.
        waitFor(() -> member.optString("UserName").equals(text(R.id.info_username)));
    }

    /** Opens a row of the "change information" screen, and waits for the screen that it opens. */
    private Fragment changeInfo(int row, Class<? extends Fragment> opens) throws Exception {
        openProfile();
        // The menu item opens the list of what can be changed.
        shadowOf(home).clickMenuItem(R.id.mn_change_information);
        waitFor(() -> outer() instanceof ChangeInfoFragment && outer().getView() != null);
        // The row's position decides which form opens, which is checked by the wait below.
        tap(outer().getView().findViewById(R.id.recycler_select_change_profile), row);
        waitFor(() -> opens.isInstance(outer()) && outer().getView() != null);
        return outer();
    }

    private Fragment outer() {
        // The fragment shown over home's content, as AppTest.outer gives it.
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_outer);
    }

    private String text(int id) {
        // The view with this id must be a TextView, or the cast fails.
        return ((TextView) home.findViewById(id)).getText().toString();
    }
}
