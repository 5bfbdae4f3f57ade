/*
 * Shows the invite-a-friend menu as a list and reacts to taps by row position. Position 0 opens
 * the friend list, 1 opens the email invitation form, 2 copies the invite link to the clipboard,
 * and 3 opens the system share sheet with that link. The link is Url.URL_INVITE_FRIEND followed by
 * the current user name. Each choice is reported through Utils.GATracker, and copy and share also
 * log an Invite event naming the method. The screen draws its own action bar only when hosted
 * outside MainActivity.
 */
package com.welnelio.vinaresearch.fragments;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.welnelio.vinaresearch.MyApplication;
import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.adapters.InviteAdapter;
import com.welnelio.vinaresearch.events.OnTouchRecyclerItem;
import com.welnelio.vinaresearch.extras.CustomActionBar;
import com.welnelio.vinaresearch.extras.Url;
import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.logging.L;

public class InviteIndexFragment extends Fragment {

    RecyclerView recyclerView;
    /**
     * Rebuilt in each onCreateView. Its row order has to match the positions handled in setupList.
     */
    InviteAdapter inviteAdapter;
    private FirebaseAnalytics mFirebaseAnalytics;

    public InviteIndexFragment() {
        // Required empty public constructor
    }

    public static InviteIndexFragment newInstance() {
        return new InviteIndexFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained here. onResume falls back to the application default only if this left it null.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_invite_index, container, false);
        inviteAdapter = new InviteAdapter(getActivity());
        recyclerView = view.findViewById(R.id.recycler_invite);
        // Decided by the activity's local class name. Any host whose name lacks MainActivity gets
        // a CustomActionBar titled with the invite string. Inside MainActivity, the included bar
        // is hidden instead.
        if(getActivity().getLocalClassName().indexOf("MainActivity") == -1){
            new CustomActionBar(view, getActivity(), getString(R.string.drawer_intro_friend));
        }else{
            view.findViewById(R.id.include).setVisibility(View.GONE);
        }

        setupList();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        }
        Utils.GATracker(mFirebaseAnalytics, "screen_name", "Invite friend screen");
    }

    private void setupList() {
        recyclerView.setAdapter(inviteAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // OnTouchRecyclerItem reports taps together with the row position. Only single taps act
        // here; long presses do nothing.
        recyclerView.addOnItemTouchListener(new OnTouchRecyclerItem(getActivity(), recyclerView, new OnTouchRecyclerItem.ClickListener() {
            @Override
            public void onClick(View view, int position) {

                Fragment fragment = null;
                // Positions outside 0 to 3 fall through with no action.
                switch (position) {
                    case 0:
                        Utils.GATracker(mFirebaseAnalytics, "invite", "friend list");
                        fragment = FriendListFragment.newInstance();
                        // Slides in from the right and is added to the back stack, so Back returns
                        // to this menu.
                        getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right)
                                .addToBackStack(null)
                                .replace(R.id.fragment_outer, fragment)
                                .commit();
                        break;
                    case 1:
                        Utils.GATracker(mFirebaseAnalytics, "invite", "email");
                        fragment = InviteSendMailFragment.newInstance();
                        // The email form slides in from the bottom rather than the right. It also
                        // goes on the back stack.
                        getActivity().getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.abc_slide_in_bottom, 0, 0, R.anim.abc_slide_out_bottom)
                                .addToBackStack(null)
                                .replace(R.id.fragment_outer, fragment)
                                .commit();
                        break;
                    case 2:
                        Utils.GATracker(mFirebaseAnalytics, "invite", "copy link");
                        copyLink();
                        // Besides the tracker call, a named Invite event carrying the method is
                        // logged, so this tap is reported twice.
                        Bundle bundle = new Bundle();
                        bundle.putString("method", "Copy Link");
                        mFirebaseAnalytics.logEvent("Invite", bundle);
                        break;
                    case 3:
                        Utils.GATracker(mFirebaseAnalytics, "invite", "share");
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/plain");
                        // Shares the same text that copyLink puts on the clipboard: the invite URL
                        // with the user name appended.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, Url.URL_INVITE_FRIEND + Utils.getUserName());
                        // createChooser shows the app picker titled Share every time instead of
                        // using a remembered default app.
                        startActivity(Intent.createChooser(sendIntent, "Share"));

                        Bundle b = new Bundle();
                        b.putString("method", "Social Networks");
                        mFirebaseAnalytics.logEvent("Invite", b);
                        break;
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Copies the invite link to the system clipboard under the label invite_link, then passes
     * message_link_copied to L.t.
     */
    private void copyLink() {

        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("invite_link", Url.URL_INVITE_FRIEND + Utils.getUserName());
        clipboard.setPrimaryClip(clip);
        // The message is skipped when the fragment has no context, but the copy has already
        // happened by then.
        if (getContext() != null) {
            L.t(getContext(), getContext().getResources().getString(R.string.message_link_copied));
        }
    }
}
