/*
 * Fetches the user's friend list from the server and shows it in a RecyclerView. onCreateView sets
 * up the list, action bar and loading spinner, starts loading and calls getFriendList once. The
 * request callback stops the spinner on every outcome, passes a server error message to L.T, or
 * builds a FriendList per JSON item and hands the list to the adapter.
 */
package com.welnelio.vinaresearch.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welnelio.vinaresearch.MyApplication;
import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.adapters.FriendListAdapter;
import com.welnelio.vinaresearch.extras.CustomActionBar;
import com.welnelio.vinaresearch.extras.LoadingSpinner;
import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.logging.L;
import com.welnelio.vinaresearch.pojo.FriendList;
import com.welnelio.vinaresearch.requestors.JsonRequestCallback;
import com.welnelio.vinaresearch.requestors.Requestor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * class display my friend list
 * */
public class FriendListFragment extends Fragment {
    private FirebaseAnalytics mFirebaseAnalytics;

    // RecyclerView
    FriendListAdapter adapter;
    RecyclerView recyclerView;
    CircularProgressView spinner;
    LoadingSpinner loadingSpinner;

    /**
     * JSON field names read from each friend item; the avatar address comes under "image".
     */
    final String UID            = "uid";
    final String USERNAME       = "username";
    final String EMAIL          = "email";
    final String URL_AVATAR     = "image";
    /**
     * One list reused across responses, so it is cleared before each refill.
     */
    private final ArrayList<FriendList> data = new ArrayList<>();

    public FriendListFragment() {
        // Required empty public constructor
    }

    public static FriendListFragment newInstance() {
        return new FriendListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_friend_list, container, false);
        adapter = new FriendListAdapter(getActivity());
        recyclerView = view.findViewById(R.id.recycler_friendlist);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        spinner = view.findViewById(R.id.quick_spinner);

        CustomActionBar actionBar = new CustomActionBar(view, getActivity());
        actionBar.setTitle(getString(R.string.title_friend_list));
        actionBar.setBackgroundColor(Utils.getColor(getContext(), R.color.color_info));

        // loading() runs before the request, and both callbacks call loaded().
        loadingSpinner = new LoadingSpinner(recyclerView, spinner);
        loadingSpinner.loading();
        getFriendList();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // This field is never set elsewhere in this class, so the application's default instance
        // is used.
        if (mFirebaseAnalytics == null)
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        Utils.GATracker(mFirebaseAnalytics, FirebaseAnalytics.Param.SCREEN_NAME, "Friend list screen");
    }

    /**
     * get friend list from servers */
    private void getFriendList() {
        Requestor.get("https://vinaresearch.net/public/api/user/friends", null,
                getContext(), new JsonRequestCallback() {
                    @Override
                    public void onSuccess(JSONObject result) {
                        // Called before parsing so the spinner stops even if the JSON is
                        // malformed.
                        loadingSpinner.loaded();
                        try {
                            // The presence of an "error" key decides the branch, whatever its
                            // value.
                            if (Utils.contains(result, "error")) {
                                L.T(getActivity(), result.getString("message"));
                            } else {
                                JSONArray arr = result.getJSONArray("data");
                                // the view may be recreated, so start from an empty list each time
                                data.clear();
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject item = arr.getJSONObject(i);
                                    FriendList  friend = new FriendList();
                                    // A missing field gives id 0 or a null string rather than
                                    // failing the whole list.
                                    int id          = Utils.contains(item, UID)          ? item.getInt(UID)         : 0;
                                    String username = Utils.contains(item, USERNAME)     ? item.getString(USERNAME)      : null;
                                    String email    = Utils.contains(item, EMAIL)        ? item.getString(EMAIL)         : null;
                                    String avatar_url  = Utils.contains(item, URL_AVATAR)      ? item.getString(URL_AVATAR)   : null;
                                    // binding data
                                    friend.setFullname(username);
                                    friend.setId(id);
                                    friend.setEmail(email);
                                    friend.setUrlAvatar(avatar_url);
                                    // add to list
                                    data.add(friend);
                                }
                                // Only reached after every item parsed; a parse error midway
                                // leaves the adapter with its previous data.
                                adapter.setData(data);
                            }
                        } catch (JSONException e) {
                            // Parse failures are printed and sent to Crashlytics without any
                            // message to the user.
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        // On a network error only the spinner stops; no message is shown and the
                        // list keeps what it had.
                        loadingSpinner.loaded();
                    }
                });
    }
}
