/*
 * The tests open the exchange form from the survey list's point panel and fill it with
 * exchangeForm. submit taps the top screen's save button and waits until a given fragment type is
 * in the outer container, which is how a test steps from the form to the card, voucher or wallet
 * screen and back. Results are checked on the server: balance reads the first member's points, and
 * account reads the points record keyed 1001. That record holds the id-card flag and the exchange
 * history. The last two tests destroy the screen while a request is on its way and use settle to
 * let the answer reach a screen that is gone.
 */
package com.welnelio.vinaresearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.welnelio.vinaresearch.activities.MainActivity;
import com.welnelio.vinaresearch.fragments.PointCardFragment;
import com.welnelio.vinaresearch.fragments.PointEVoucherFragment;
import com.welnelio.vinaresearch.fragments.PointExchangeFragment;
import com.welnelio.vinaresearch.fragments.PointIndexTabFragment;
import com.welnelio.vinaresearch.fragments.PointNganLuongFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Points: the exchange history and the pending points, and an exchange to card, e-voucher or Ngan Luong. */
public class PointsTest extends AppTest {

    /** The exchange form, opened from the point panel of the survey list and filled with the member's details. */
    private static View exchangeForm(MainActivity home, int method) throws Exception {
        // The panel button is looked up on each check because it may not exist until the survey
        // list is built, and it gets its listener later.
        waitFor(() -> home.findViewById(R.id.point_visualize_exchange_button) != null
                && home.findViewById(R.id.point_visualize_exchange_button).hasOnClickListeners());
        home.findViewById(R.id.point_visualize_exchange_button).performClick();
        waitFor(() -> outer(home) instanceof PointExchangeFragment);
        View form = outer(home).getView();
        // The id photo preview shows only while the account has no uploaded photo. Waiting for the
        // matching state means the account details have arrived before the fields are filled.
        int preview = account().getBoolean("idCardUploaded") ? View.GONE : View.VISIBLE;
        waitFor(() -> form.findViewById(R.id.img_preview_id).getVisibility() == preview);
        ((RadioButton) form.findViewById(method)).setChecked(true);
        ((EditText) form.findViewById(R.id.point_password)).setText("matkhau123");
        ((EditText) form.findViewById(R.id.point_birthday)).setText("15/08/1992");
        ((EditText) form.findViewById(R.id.point_id_number)).setText("079190001234");
        // The checked method (card, e-voucher or wallet) decides which fragment submit leads to
        // next.
        return form;
    }

    /** Taps the bar's button of the screen on top, and waits for the next one. */
    private static View submit(MainActivity home, Class<? extends Fragment> next) {
        // Only the button of the fragment now in the outer container is tapped. The next screen
        // can be the form again, as after a finished exchange.
        outer(home).getView().findViewById(R.id.appbar_save).performClick();
        waitFor(() -> next.isInstance(outer(home)));
        return outer(home).getView();
    }

    /** Picks a value once the values are shown. */
    private static void pick(View screen, int value) {
        RadioGroup values = screen.findViewById(R.id.grp_price);
        // Each value's radio button has an id equal to its point cost, such as 1000. It appears
        // only after the values have loaded.
        waitFor(() -> values.findViewById(value) != null);
        values.check(value);
    }

    private static int balance() throws Exception {
        // This is the same member that member() returns, with the points field read directly.
        return server.data().getJSONArray("members").getJSONObject(0).getInt("Point");
    }

    private static JSONObject account() throws Exception {
        // Account 1001 holds the id-card flag and the exchange history, newest entry first.
        return server.data().getJSONObject("points").getJSONObject("accounts").getJSONObject("1001");
    }

    /** The points page of the drawer. */
    private static View pointTabs(MainActivity home) {
        // The page is opened through the drawer, so the returned view is the tab page in the main
        // container, not an outer fragment.
        Fragment page = open(home, R.id.drawer_exchange_point).getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(page instanceof PointIndexTabFragment);
        return page.getView();
    }

    /** The texts shown in this view. */
    private static List<String> shown(View view) {
        List<String> texts = new ArrayList<>();
        // Visibility is checked on each text view itself and not on its parents, so a visible text
        // inside a hidden group still counts.
        if (view.getVisibility() == View.VISIBLE && view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(shown(((ViewGroup) view).getChildAt(i)));
        return texts;
    }

    private static String error(View screen) {
        return ((TextView) screen.findViewById(R.id.error)).getText().toString();
    }

    @Test
    public void theHistoryAndThePendingPointsShowInTheirTabs() throws Exception {
        View tabs = pointTabs(home("thanhmai", R.id.drawer_survey_list));
        // The first tab is the exchange history, and the wait covers its load.
        waitFor(() -> shown(tabs).contains("Thẻ điện thoại Mobifone 50.000đ"));
        assertTrue(shown(tabs).contains("500 điểm"));
        ((ViewPager) tabs.findViewById(R.id.point_index_pager)).setCurrentItem(1);
        waitFor(() -> shown(tabs).contains("Khảo sát về bữa sáng"));
        assertTrue(shown(tabs).contains("40 điểm"));
        assertTrue(shown(tabs).contains("31/12/2026"));
    }

    @Test
    public void aCardExchangeTakesThePointsAndShowsInTheHistory() throws Exception {
        MainActivity home = home("thanhmai", R.id.drawer_survey_list);
        exchangeForm(home, R.id.card);
        View card = submit(home, PointCardFragment.class);
        // The carrier is filled in from the server, and the values may not be there before it
        // shows.
        waitFor(() -> "Viettel".equals(((TextView) card.findViewById(R.id.mobile_carrier)).getText().toString()));
        pick(card, 1000);
        submit(home, PointExchangeFragment.class);
        // The 1000-point card taken from 1200 leaves 200.
        assertEquals(200, balance());
        // The success message shows in a snackbar, found by its text view id once it exists.
        waitFor(() -> home.findViewById(R.id.snackbar_text) != null);
        assertEquals(home.getString(R.string.message_exchange_success), ((TextView) home.findViewById(R.id.snackbar_text)).getText().toString());
        // Reopening the points page must list the new entry from the server's history.
        View tabs = pointTabs(home);
        waitFor(() -> shown(tabs).contains("Thẻ điện thoại Viettel 100.000đ"));
        assertTrue(shown(tabs).contains("1000 điểm"));
    }

    @Test
    public void anEVoucherExchangeSendsTheIdCardPhotoFirstWhenAsked() throws Exception {
        // With the flag off, the form asks for an id photo before an e-voucher.
        account().put("idCardUploaded", false);
        MainActivity home = home("thanhmai", R.id.drawer_survey_list);
        View form = exchangeForm(home, R.id.e_voucher);
        form.findViewById(R.id.appbar_save).performClick();
        // The error is read right after the click with no wait, so the refusal comes before any
        // server answer.
        assertEquals(home.getString(R.string.error_require_upload_id), error(form));

        // Granted permissions let the photo picker start without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        form.findViewById(R.id.img_preview_id).performClick();
        // The picker is started for a result. The test answers it with a small JPEG registered
        // under a content URI, as a gallery would.
        Intent chooser = shadowOf((Activity) home).getNextStartedActivityForResult().intent;
        Uri photo = Uri.parse("content://media/external/images/media/7");
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        shadowOf(home.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf((Activity) home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));

        // Submitting now sends the photo first, so the server's flag is already set when the
        // voucher screen appears.
        View voucher = submit(home, PointEVoucherFragment.class);
        assertTrue(account().getBoolean("idCardUploaded"));
        pick(voucher, 500);
        submit(home, PointExchangeFragment.class);
        // 1200 minus 500 leaves 700, and the new entry is first in the history.
        assertEquals(700, balance());
        assertTrue(account().getJSONArray("history").getJSONObject(0).getString("title").startsWith("Phiếu mua sắm"));
    }

    @Test
    public void aNganLuongExchangeSendsTheWallet() throws Exception {
        MainActivity home = home("thanhmai", R.id.drawer_survey_list);
        exchangeForm(home, R.id.ngan_luong);
        View wallet = submit(home, PointNganLuongFragment.class);
        ((EditText) wallet.findViewById(R.id.txt_email_nl)).setText("thanhmai.vi@example.com");
        ((EditText) wallet.findViewById(R.id.txt_email_vina)).setText("thanhmai@example.com");
        pick(wallet, 1000);
        submit(home, PointExchangeFragment.class);
        assertEquals(200, balance());
        // The history title is built from the first e-mail field, not the second, with the amount.
        assertEquals("Ví Ngân Lượng thanhmai.vi@example.com 100.000đ", account().getJSONArray("history").getJSONObject(0).getString("title"));
    }

    @Test
    public void anExchangeOverTheBalanceIsRefused() throws Exception {
        MainActivity home = home("thanhmai", R.id.drawer_survey_list);
        exchangeForm(home, R.id.card);
        View card = submit(home, PointCardFragment.class);
        waitFor(() -> "Viettel".equals(((TextView) card.findViewById(R.id.mobile_carrier)).getText().toString()));
        // 2000 is more than the 1200 balance, so the server refuses. Its own message shows on the
        // card screen, which stays open, and the balance and the two history entries do not
        // change.
        pick(card, 2000);
        card.findViewById(R.id.appbar_save).performClick();
        String refused = server.message("notEnoughPoints");
        waitFor(() -> refused.equals(error(card)));
        assertTrue(outer(home) instanceof PointCardFragment);
        assertEquals(1200, balance());
        assertEquals(2, account().getJSONArray("history").length());
    }

    @Test
    public void aWrongPasswordIsShownOnItsField() throws Exception {
        MainActivity home = home("thanhmai", R.id.drawer_survey_list);
        View form = exchangeForm(home, R.id.card);
        ((EditText) form.findViewById(R.id.point_password)).setText("sai");
        form.findViewById(R.id.appbar_save).performClick();
        TextInputLayout password = form.findViewById(R.id.til_point_password);
        waitFor(() -> password.getError() != null);
        assertEquals(home.getString(R.string.message_wrong_password), password.getError().toString());
        assertTrue(outer(home) instanceof PointExchangeFragment);
    }

    @Test
    public void aMemberWithoutAPhoneIsAskedToAddOneFirst() throws Exception {
        // Without a phone number the member gets a dialog asking to add one, and its negative
        // button closes the form.
        server.data().getJSONArray("members").getJSONObject(0).put("isHavePhoneNumber", false);
        MainActivity home = home("thanhmai", R.id.drawer_survey_list);
        exchangeForm(home, R.id.card);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.message_exchange_no_phone_alert), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        waitFor(() -> outer(home) == null);
    }

    @Test
    public void leavingTheFormBeforeTheAccountIsCheckedIsSafe() throws Exception {
        member().put("isHavePhoneNumber", false);
        ActivityController<MainActivity> screen = homeScreen("thanhmai");
        MainActivity home = screen.get();
        waitFor(() -> home.findViewById(R.id.point_visualize_exchange_button).hasOnClickListeners());
        MyApplication.saveToPreferences("check-me-info", new JSONObject()); // the account is asked for again
        home.findViewById(R.id.point_visualize_exchange_button).performClick();
        // until steps one frame at a time, so the screen can be torn down while the account
        // request is still on its way.
        until(() -> outer(home) instanceof PointExchangeFragment);
        // The screen goes through pause, stop and destroy, as when the user leaves it. The test
        // passes if the late answer raises nothing.
        screen.pause().stop().destroy();
        settle(); // the answer comes to a screen that has gone
    }

    @Test
    public void leavingTheVoucherBeforeItsValuesComeIsSafe() throws Exception {
        ActivityController<MainActivity> screen = homeScreen("thanhmai");
        MainActivity home = screen.get();
        View form = exchangeForm(home, R.id.e_voucher);
        // Empty arrays must not break the form when it then submits.
        outer(home).onRequestPermissionsResult(1, new String[0], new int[0]); // an interrupted permission request
        form.findViewById(R.id.appbar_save).performClick();
        // The voucher screen shows before its values load, and it is destroyed inside that gap.
        until(() -> outer(home) instanceof PointEVoucherFragment);
        screen.pause().stop().destroy();
        settle(); // the answer comes to a screen that has gone
    }
}
