/*
 * Shows every news item of one category, fetched from the per-category endpoint, with the title in
 * a custom action bar. newInstance stores the category id (type) and the title as arguments;
 * onCreate reads them, and onCreateView builds the list and starts the request whose URL ends with
 * type. The parsed "data" array becomes both the adapter's content and the list the tap handler
 * indexes. A tap opens that item in a web view in R.id.fragment_new_more, on the back stack.
 */
package com.welnelio.vinaresearch.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welnelio.vinaresearch.MyApplication;
import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.adapters.NewsMoreAdapter;
import com.welnelio.vinaresearch.events.OnTouchRecyclerItem;
import com.welnelio.vinaresearch.extras.CustomActionBar;
import com.welnelio.vinaresearch.extras.LoadingSpinner;
import com.welnelio.vinaresearch.extras.Parser;
import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.pojo.News;
import com.welnelio.vinaresearch.requestors.JsonRequestCallback;
import com.welnelio.vinaresearch.requestors.Requestor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsMoreFragment extends Fragment {
    /**
     * Argument keys shared by newInstance and onCreate.
     */
    private static final String TYPE = "type";
    private static final String TITLE = "title";
    private String type, title;

    RecyclerView recyclerView;
    CircularProgressView spinner;
    LoadingSpinner loadingSpinner;
    /**
     * Stays empty until the request succeeds; taps index this list directly.
     */
    ArrayList<News> data = new ArrayList<>();
    NewsMoreAdapter newsMoreAdapter;
    FragmentManager fragmentManager;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The framework recreates fragments through this constructor, so all inputs must travel in the
     * arguments bundle.
     */
    public NewsMoreFragment() {
        // Required empty public constructor
    }

    public static NewsMoreFragment newInstance(String type, String title) {
        NewsMoreFragment fragment = new NewsMoreFragment();
        Bundle args = new Bundle();
        args.putString(TYPE, type);
        args.putString(TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        // Without arguments, type and title stay null.
        if (getArguments() != null) {
            type = getArguments().getString(TYPE);
            title = getArguments().getString(TITLE);
        }
        fragmentManager = getActivity().getSupportFragmentManager();
        newsMoreAdapter = new NewsMoreAdapter(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_news_more, container, false);
        recyclerView = rootView.findViewById(R.id.recycler_news);
        spinner = rootView.findViewById(R.id.quick_spinner);
        CustomActionBar customActionBar = new CustomActionBar(rootView, getActivity());
        customActionBar.setTitle(title);
        loadingSpinner = new LoadingSpinner(recyclerView, spinner);
        // The spinner shows until the request ends, whether it succeeds or fails.
        loadingSpinner.loading();
        setupList();
        getNews();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mFirebaseAnalytics == null)
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        Utils.GATracker(mFirebaseAnalytics, FirebaseAnalytics.Param.SCREEN_NAME, "News list screen");
    }

    private void setupList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(newsMoreAdapter);
        recyclerView.addOnItemTouchListener(new OnTouchRecyclerItem(getActivity(), recyclerView, new OnTouchRecyclerItem.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Each tap logs a News/Watch event before opening the article.
                Utils.GATracker(mFirebaseAnalytics, "News", "Watch");
                // The position is used directly as an index, so this depends on the adapter
                // showing data in the same order, one row per item.
                News news = data.get(position);
                Fragment fragment = WebViewFragment.newInstance(news.getUrl(), news.getTitle());
                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right)
                        .addToBackStack(null)
                        .replace(R.id.fragment_new_more, fragment)
                        .commit();
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    private void getNews() {
        // type is the category id string passed from the home screen's header tap.
        Requestor.get("https://panel-app.example/public/api/news/" + type, null, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // The spinner is hidden before parsing, so a malformed response leaves an empty
                // list rather than a spinner.
                loadingSpinner.loaded();
                try {
                    JSONArray jsonArray = response.getJSONArray("data");
                    data = Parser.parseNews(jsonArray);
                    newsMoreAdapter.setData(data);
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // On a network error, the list stays empty and no message is shown.
                loadingSpinner.loaded();
            }
        });
    }
}
