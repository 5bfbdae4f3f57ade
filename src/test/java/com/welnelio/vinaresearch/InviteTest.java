/*
 * The tests drive the invite page from the drawer. Its list rows lead to the friend list (row 0),
 * the e-mail form (row 1), copying the referral link (row 2) and sharing it (row 3). mailForm
 * fills the subject, body and address tags, so each e-mail test only picks its addresses and taps
 * save. Results are read back from the server's "invitations" array. One test holds the server's
 * lock so that the reply comes late, after the form is gone. It then stops the server to see the
 * app's error text.
 */
package com.welnelio.vinaresearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnelio.vinaresearch.activities.InitialActivity;
import com.welnelio.vinaresearch.activities.LoginActivity;
import com.welnelio.vinaresearch.activities.MainActivity;
import com.welnelio.vinaresearch.fragments.FriendListFragment;
import com.welnelio.vinaresearch.fragments.InviteSendMailFragment;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import me.gujun.android.taggroup.TagGroup;

/** Invite friends: copy the link, send invitations by e-mail, the friend list. */
public class InviteTest extends AppTest {

    /** The invite page of this member, with the row at this position tapped. */
    private static MainActivity invite(String user, int row) throws Exception {
        // The drawer page is opened first so that the recycler exists before tap scrolls to the
        // row.
        MainActivity home = home(user, R.id.drawer_invite_friend);
        tap(home.findViewById(R.id.recycler_invite), row);
        return home;
    }

    private static InviteSendMailFragment mailForm(String... emails) throws Exception {
        // Row 1 opens the mail form in the outer container, and the wait covers the fragment
        // transaction.
        MainActivity home = invite("thanhmai", 1);
        waitFor(() -> outer(home) instanceof InviteSendMailFragment);
        InviteSendMailFragment form = (InviteSendMailFragment) outer(home);
        ((EditText) form.getView().findViewById(R.id.txt_subject)).setText("Tham gia khảo sát");
        ((EditText) form.getView().findViewById(R.id.txt_content)).setText("Cùng làm khảo sát nhận điểm nhé!");
        ((TagGroup) form.getView().findViewById(R.id.tag_emails)).setTags(emails);
        // The fields are filled, but nothing is sent until a caller taps save.
        return form;
    }

    @Test
    public void theLinkCopiedAndSharedIsTheSignedInMembers() throws Exception {
        // Starting from the initial screen goes through the real sign-in, so the link must come
        // from the member who typed their details, not from a saved token.
        Robolectric.buildActivity(InitialActivity.class).setup();
        // The second account signs in after a logout, which checks that the link is not kept from
        // the first sign-in.
        for (String[] account : new String[][]{{"thanhmai", "matkhau123"}, {"lananh", "lananh2026"}}) {
            LoginActivity login = next(LoginActivity.class);
            ((EditText) login.findViewById(R.id.txt_email)).setText(account[0]);
            ((EditText) login.findViewById(R.id.txt_password)).setText(account[1]);
            login.findViewById(R.id.submit).performClick();
            MainActivity home = open(next(MainActivity.class), R.id.drawer_invite_friend);
            // The expected link ends with the user name typed at sign-in.
            String link = "https://panel-app.example/public/register/register/refUserName/" + account[0];
            tap(home.findViewById(R.id.recycler_invite), 2);
            ClipboardManager clipboard = (ClipboardManager) home.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals(home.getString(R.string.message_link_copied), ShadowToast.getTextOfLatestToast());
            settle(); // past the double-tap time
            tap(home.findViewById(R.id.recycler_invite), 3);
            // The share row starts a chooser. The intent it wraps, under EXTRA_INTENT, carries the
            // link as its text.
            Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(link, share.getStringExtra(Intent.EXTRA_TEXT));
            // Logging out leads back to the login screen that the next turn of the loop waits for.
            MainActivity.logout(home);
        }
    }

    @Test
    public void invitationsGoToTwoAddresses() throws Exception {
        // Two tagged addresses give two stored invitations in tag order, so index 1 is the second
        // address.
        InviteSendMailFragment form = mailForm("hoa@example.com", "binh@example.vn");
        form.getView().findViewById(R.id.appbar_save).performClick();
        waitFor(() -> server.data().has("invitations"));
        JSONArray sent = server.data().getJSONArray("invitations");
        assertEquals(2, sent.length());
        assertEquals("binh@example.vn", sent.getJSONObject(1).getString("email"));
        // After a successful send, the form leaves the outer container.
        waitFor(() -> form.isRemoving() || !form.isAdded());
    }

    @Test
    public void aWrongAddressStopsTheForm() throws Exception {
        // The second address has no at sign. The format error is read right after the click with
        // no wait, and settle then shows that no request went out.
        InviteSendMailFragment form = mailForm("hoa@example.com", "binh-example.vn");
        form.getView().findViewById(R.id.appbar_save).performClick();
        TextView error = form.getView().findViewById(R.id.error);
        assertEquals(form.getString(R.string.error_email_wrong_format), error.getText().toString());
        settle();
        assertFalse(server.data().has("invitations"));
    }

    @Test
    public void theFormCanBeLeftBeforeTheReplyAndSaysWhenTheServerIsDown() throws Exception {
        InviteSendMailFragment left = mailForm("hoa@example.com");
        synchronized (server) { // the server answers under this lock, so once the form is gone
            left.getView().findViewById(R.id.appbar_save).performClick();
            left.getView().findViewById(R.id.appbar_back).performClick();
            waitFor(() -> left.getActivity() == null);
        }
        // Once the lock is released, the server stores the invitation and answers a form that is
        // no longer attached. Settle lets that late answer land.
        waitFor(() -> server.data().has("invitations"));
        settle();
        InviteSendMailFragment form = mailForm("hoa@example.com");
        // With the server stopped the request fails, and the form must end on the generic error
        // text.
        server.stop();
        form.getView().findViewById(R.id.appbar_save).performClick();
        TextView error = form.getView().findViewById(R.id.error);
        waitFor(() -> form.getString(R.string.error_unexpected).equals(error.getText().toString()));
    }

    @Test
    public void theFriendListShowsTheMembersBroughtIn() throws Exception {
        // Row 0 opens the friend list. The first member's data lists the second member as someone
        // brought in.
        MainActivity home = invite("thanhmai", 0);
        waitFor(() -> outer(home) instanceof FriendListFragment);
        RecyclerView list = outer(home).getView().findViewById(R.id.recycler_friendlist);
        waitFor(() -> texts(list).contains("lananh"));
    }

    @Test
    public void aMemberWithNoFriendsSeesTheEmptyNotice() throws Exception {
        MainActivity home = invite("lananh", 0);
        waitFor(() -> outer(home) instanceof FriendListFragment);
        RecyclerView list = outer(home).getView().findViewById(R.id.recycler_friendlist);
        // A member with no friends gets exactly one row, the empty notice, not an empty list.
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(texts(list).toString(), texts(list).contains(home.getString(R.string.message_no_data)));
    }
}
