/*
 * Shows the home news screen: banners plus news grouped by category, filled first from the local
 * database cache and refreshed from the home endpoint. A network fetch runs when the cache lacks
 * news or banners, when no next-sync time is saved or it has passed, or when the user swipes to
 * refresh. A successful fetch replaces the in-memory lists, writes them to the three database
 * tables, hands them to the adapter and saves a next-sync time six hours ahead. View creation also
 * requests a popup and shows it when its id is new or its saved show time has passed. Tapping a
 * group header opens that category's full list, and tapping an item opens the article in a web
 * view; both go on the back stack.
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
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welnelio.vinaresearch.MyApplication;
import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.adapters.NewsAdapter;
import com.welnelio.vinaresearch.database.DBBanner;
import com.welnelio.vinaresearch.database.DBCategoryData;
import com.welnelio.vinaresearch.database.DBHomeData;
import com.welnelio.vinaresearch.events.OnTouchRecyclerItem;
import com.welnelio.vinaresearch.extras.LoadingSpinner;
import com.welnelio.vinaresearch.extras.Parser;
import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.logging.L;
import com.welnelio.vinaresearch.network.Connection;
import com.welnelio.vinaresearch.pojo.Banner;
import com.welnelio.vinaresearch.pojo.News;
import com.welnelio.vinaresearch.pojo.NewsCategory;
import com.welnelio.vinaresearch.requestors.JsonRequestCallback;
import com.welnelio.vinaresearch.requestors.Requestor;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsFragment extends Fragment {
    RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;
    CircularProgressView spinner;
    LoadingSpinner loadingSpinner;
    NewsAdapter newsAdapter;
    /**
     * Preference key for the time after which home data should be fetched again, written and
     * parsed with dateFormat.
     */
    final String SYNC_TIME = "sync_time";
    /**
     * Replaced wholesale by getData, and newsCategories is also set from the database, because the
     * header tap handler indexes it by group order.
     */
    ArrayList<News> newses = new ArrayList<>();
    ArrayList<NewsCategory> newsCategories = new ArrayList<>();
    ArrayList<Banner> banners = new ArrayList<>();
    FragmentManager fragmentManager;
    DBHomeData dbHomeData = new DBHomeData();
    DBCategoryData dbCategoryData = new DBCategoryData();
    DBBanner dbBanner = new DBBanner();
    /**
     * Both the write in getData and the read in onCreateView use this pattern; a stored value that
     * fails to parse is treated like a missing one and forces a fetch.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    private FirebaseAnalytics mFirebaseAnalytics;

    public static NewsFragment newInstance() {
        return new NewsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity's fragment manager is used, not a child one, so the popup and detail
        // screens replace containers in the activity layout (R.id.popup, R.id.fragment_outer).
        fragmentManager = getActivity().getSupportFragmentManager();
        newsAdapter = new NewsAdapter(getActivity(), fragmentManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        refreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);

        recyclerView = rootView.findViewById(R.id.recycler_news);
        spinner = rootView.findViewById(R.id.quick_spinner);
        loadingSpinner = new LoadingSpinner(recyclerView, spinner);
        // The spinner stays up until the cache load or a network callback calls loaded().
        loadingSpinner.loading();
        setupList();
        getDataFromLocalDB();

        String prevSyncTimeStr = MyApplication.readFromPreferences(SYNC_TIME, "");
        Calendar prevSyncDatetime = Calendar.getInstance();
        Calendar currenDatetime = Calendar.getInstance();
        // An empty string means no sync has been recorded yet, e.g. on first launch, so a fetch is
        // forced.
        if ("".equals(prevSyncTimeStr))
            prevSyncDatetime = null;
        else {
            // stored value is the time after which the home data should be refreshed
            try {
                prevSyncDatetime.setTime(dateFormat.parse(prevSyncTimeStr));
            } catch (ParseException e) {
                prevSyncDatetime = null;
            }
        }
        // For example, a fetch saves a time six hours ahead; reopening two hours later finds that
        // time still in the future and skips the network, while reopening seven hours later
        // fetches again.
        if (prevSyncDatetime == null)
            getData();
        else if (prevSyncDatetime.before(currenDatetime))
            getData();

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, the refresh indicator is stopped here, because getData's
                // callbacks, which normally clear it, never run.
                if (!Connection.isNetworkAvailable()) {
                    refreshLayout.setRefreshing(false);
                    if (getContext() != null)
                        L.t(getContext(), getContext().getResources().getString(R.string.error_no_connection));
                    return;
                }
                getData();
            }
        });

        //================
        // For Popup
        //================
        Requestor.get("https://panel-app.example/public/api/extra/popup", null, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // A popup is shown in two cases: its id differs from the saved one, e.g. saved
                    // 3 and fetched 5, which saves 5 and clears the show time; or the id matches
                    // but no show time is saved, or the current epoch millis are past it.
                    int fetchPopId = response.getInt("id");
                    int popId = MyApplication.readFromPreferences("popup_id", 0);
                    if (fetchPopId != popId) {
                        MyApplication.saveToPreferences("popup_id", response.getInt("id"));
                        MyApplication.saveToPreferences("popup_show_at", "");
                        Bundle bundle = new Bundle();
                        // The link gets app and popupId query parameters, and the relative image
                        // path is prefixed with the panel host.
                        String link = response.getString("link") + "?app=Android&popupId=" + fetchPopId,
                                image = "https://panel-app.example" + response.getString("image"),
                                name = response.getString("name");
                        bundle.putString("link", link);
                        bundle.putString("image", image);
                        bundle.putString("name", name);
                        showPopup(bundle);
                    } else {
                        // A zero value stands for "no show time saved", which always lets the
                        // popup show again.
                        long preShowDatetime = 0;
                        if (!"".equals(MyApplication.readFromPreferences("popup_show_at", "")))
                            preShowDatetime = Long.valueOf(MyApplication.readFromPreferences("popup_show_at", ""));
                        Date curDate = new Date();
                        if (preShowDatetime == 0 || curDate.getTime() > preShowDatetime) {
                            MyApplication.saveToPreferences("popup_id", response.getInt("id"));
                            Bundle bundle = new Bundle();
                            String link = response.getString("link") + "?app=Android&popupId=" + fetchPopId,
                                    image = "https://panel-app.example" + response.getString("image"),
                                    name = response.getString("name");
                            bundle.putString("link", link);
                            bundle.putString("image", image);
                            bundle.putString("name", name);
                            showPopup(bundle);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }

            @Override
            public void onError(VolleyError error) {
            }
        });

        return rootView;
    }

    //================
    // For Popup
    //================
    private void showPopup(Bundle bundle) {
        // Replaces whatever is in the popup container without a back-stack entry, so Back does not
        // undo it.
        Fragment fragment = CustomPopupFragment.newInstance();
        fragment.setArguments(bundle);
        fragmentManager.beginTransaction()
                .replace(R.id.popup, fragment)
                .commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics is fetched on the first resume only, and the screen view is reported on every
        // resume.
        if (mFirebaseAnalytics == null)
            this.mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        Utils.GATracker(mFirebaseAnalytics, FirebaseAnalytics.Param.SCREEN_NAME, "Home screen");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The banner slider reschedules itself until told to stop.
        newsAdapter.stopSliding = true;
    }

    private void setupList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(newsAdapter);
        recyclerView.addOnItemTouchListener(new OnTouchRecyclerItem(getActivity(), recyclerView, new OnTouchRecyclerItem.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                if (!Connection.isNetworkAvailable()) {
                    if (getContext() != null)
                        L.t(getContext(), getContext().getResources().getString(R.string.error_no_connection));
                    return;
                }
                // Only group headers and news items react; any other view type falls through the
                // switch and does nothing.
                int viewType = newsAdapter.getItemViewType(position);
                switch (viewType) {
                    case NewsAdapter.TYPE_GROUP_HEADER:
                        // groupPosition holds adapter positions of headers in order. For example,
                        // with headers at positions 1 and 6, tapping 6 gives index 1, the second
                        // category, so newsCategories must be in the order given to setData.
                        int index = newsAdapter.groupPosition.indexOf(position);
                        String title = newsCategories.get(index).getName();
                        // The category id is passed as the type that NewsMoreFragment appends to
                        // its request URL.
                        Fragment fragment = NewsMoreFragment.newInstance(String.valueOf(newsCategories.get(index).getId()), title);
                        if (fragment != null)
                            fragmentManager.beginTransaction()
                                    .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right)
                                    .replace(R.id.fragment_outer, fragment)
                                    .addToBackStack(null)
                                    .commit();
                        break;
                    case NewsAdapter.TYPE_ITEM:
                        // mapItems maps adapter positions to indexes in the adapter's data; a
                        // position with no entry is ignored.
                        if (!newsAdapter.mapItems.containsKey(position))
                            return;
                        int indexOfBlog = newsAdapter.mapItems.get(position);
                        News news = newsAdapter.data.get(indexOfBlog);
                        fragment = WebViewFragment.newInstance(news.getUrl(), news.getTitle());
                        // Replacing the outer container with a back-stack entry lets Back return
                        // to this home list.
                        fragmentManager.beginTransaction()
                                .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right)
                                .replace(R.id.fragment_outer, fragment)
                                .addToBackStack(null)
                                .commit();

                        break;
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Each key of the "news" object is a category id; that category's items are appended to one
     * flat list, and a NewsCategory records its count. For example, category 7 with 3 items and
     * category 9 with 2 give five news and the pairs (7,3),(9,2), which lets the adapter split the
     * flat list into groups.
     */
    private void getData() {
        Requestor.get("https://panel-app.example/public/api/extra/home", null, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    loadingSpinner.loaded();
                    JSONObject jsonObject = response.getJSONObject("news");
                    Iterator<String> iterator = jsonObject.keys();
                    newses = new ArrayList<>();
                    newsCategories = new ArrayList<>();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        JSONObject category = jsonObject.getJSONObject(key);
                        JSONArray data = category.getJSONArray("news");
                        ArrayList<News> categoryNews = Parser.parseNews(data);
                        NewsCategory newsCategory = new NewsCategory(Integer.parseInt(key), categoryNews.size(), category.getString("name"));
                        newsCategories.add(newsCategory);
                        newses.addAll(categoryNews);
                    }
                    JSONArray banner = response.getJSONArray("banner");
                    banners = Parser.parseBanners(banner);
                    // The argument 2 matches the one used by dbHomeData.getData(2) in
                    // getDataFromLocalDB; keep the two equal so cached reads find these rows.
                    dbHomeData.insert(newses, 2);
                    dbCategoryData.insert(newsCategories);
                    dbBanner.insert(banners);
                    newsAdapter.setData(banners, newses, newsCategories);
                    // The next-sync time is saved only after a full parse, so a JSON error keeps
                    // the previous value.
                    Calendar nextSyncDatetime = Calendar.getInstance();
                    nextSyncDatetime.add(Calendar.HOUR, 6);
                    MyApplication.saveToPreferences(SYNC_TIME, dateFormat.format(nextSyncDatetime.getTime()));
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    loadingSpinner.loaded();
                }

                // Runs after both success and JSON failure, so a pull-to-refresh indicator always
                // stops.
                refreshLayout.setRefreshing(false);

            }

            @Override
            public void onError(VolleyError error) {
                // On a network error, whatever the cache already put in the adapter stays visible.
                loadingSpinner.loaded();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    private void getDataFromLocalDB() {
        try {
            ArrayList<News> cachedNews = dbHomeData.getData(2);
            // Assigning newsCategories here makes header taps work on cached data before any
            // network result arrives.
            ArrayList<NewsCategory> cachedCategories = newsCategories = dbCategoryData.getData();
            ArrayList<Banner> cachedBanners = dbBanner.getData(-1, 0);
            // The cache is used only when both news and banners are non-empty; otherwise the
            // screen waits for the network.
            if (cachedNews.size() > 0 && cachedBanners.size() > 0) {
                newsAdapter.setData(cachedBanners, cachedNews, cachedCategories);
                loadingSpinner.loaded();
            } else
                getData();
        } catch (ParseException e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
            getData();
        }

    }
}
