/*
 * Shows the user's surveys in four groups (public, private, quick and info), along with a points
 * panel, an ad-video countdown, a server-driven popup and a rating prompt. When the view is
 * created, setupSurveyList wires the list and calls getData. getData fetches the newest surveys,
 * fills the adapter with the groups and their new-survey badges, and then runs
 * getCheckViewedAdsVideo and getCheckUserPointVisualize. onResume clears the adapter and calls
 * getData again, so the list is reloaded every time the fragment comes back to the foreground. The
 * lists and badge strings are saved with the instance state and reused once on recreation, guarded
 * by fromState, while the ad-video countdown lives in cTimer, which onStop and onDestroyView
 * cancel.
 */
package com.welnelio.vinaresearch.fragments;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.VolleyError;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welnelio.vinaresearch.MyApplication;
import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.activities.AdsVideoActivity;
import com.welnelio.vinaresearch.activities.FirstSurveyActivity;
import com.welnelio.vinaresearch.adapters.SurveyListAdapter;
import com.welnelio.vinaresearch.events.OnTouchRecyclerItem;
import com.welnelio.vinaresearch.extras.LoadingSpinner;
import com.welnelio.vinaresearch.extras.Parser;
import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.logging.L;
import com.welnelio.vinaresearch.network.Connection;
import com.welnelio.vinaresearch.pojo.SurveyInformation;
import com.welnelio.vinaresearch.requestors.JsonRequestCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyFragment extends Fragment {
    /**
     * The list keys name the JSON arrays in the survey response, the saved lists in the instance
     * state, and the keys of the adapter's data and badge maps. The new- keys name the per-group
     * new counts in the response and the saved badge strings.
     */
    private static final String LIST_PUBLIC = "public";
    private static final String LIST_PRIVATE = "private";
    private static final String LIST_QUICK = "quick";
    private static final String LIST_INFO = "info";
    private static final String NEW_PUBLIC = "new-public";
    private static final String NEW_PRIVATE = "new-private";
    private static final String NEW_QUICK = "new-quick";
    private static final String NEW_INFO = "new-info";
    /**
     * Root of the points panel; it stays hidden until getCheckUserPointVisualize receives a
     * successful response.
     */
    RelativeLayout point_visualize_obj;
    /**
     * The host activity's fragment manager, taken in onCreate; every navigation here replaces a
     * container of the activity rather than a child of this fragment.
     */
    FragmentManager fragmentManager;
    SurveyListAdapter surveyListAdapter;
    CircularProgressView spinner;
    LoadingSpinner loadingSpinner;
    RecyclerView mRecyclerView;
    SwipeRefreshLayout refreshLayout;
    /**
     * Groups from the last fetch or restore; they are null until one of those happens, and they
     * are written to the saved state as they stand.
     */
    ArrayList<SurveyInformation> lstPublicSurvey, lstPrivateSurvey,
            lstQuickSurvey, lstInfoSurvey;
    /**
     * Group titles read from a string array resource and handed to the adapter with each data set.
     */
    List<String> header;
    /**
     * Badge text per group: a count from 0 to 9, or "9+" for anything larger.
     */
    String strNewPublic, strNewPrivate, strNewQuick, strNewInfo;
    TextView alertMessage;
    /**
     * The ad-video countdown; only one runs at a time, because each new check cancels the previous
     * timer before starting another.
     */
    CountDownTimer cTimer;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * True only between restoring non-null saved lists and the next getData call, which then uses
     * them instead of fetching.
     */
    private boolean fromState = false;

    /**
     * Set after the first successful fetch; until then onResume skips the points and ad-video
     * checks, since the fetch runs them itself.
     */
    private boolean loadedView = false;

    public static SurveyFragment newInstance() {
        return new SurveyFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        // The activity is attached by the time onCreate runs, so getActivity is not null here.
        fragmentManager = getActivity().getSupportFragmentManager();

        // Each time the fragment is created, the stored new-survey count is zeroed and the stored
        // notification message is cleared.
        MyApplication.saveToPreferences("numberOfNewSurvey", 0);
        MyApplication.saveToPreferences("currentNotiMessage", "");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_new_surveys, container, false);

        refreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh refetches without clearing the adapter first; the success and error
        // callbacks of the fetch stop the refresh indicator.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        alertMessage = view.findViewById(R.id.alert_message_top);
        // The banner stays hidden unless a fetched survey is phone-limited, in which case one of
        // the showNotice methods reveals it.
        alertMessage.setVisibility(View.GONE);
        point_visualize_obj = view.findViewById(R.id.point_visualize_objs);
        point_visualize_obj.setVisibility(View.GONE);
        spinner = view.findViewById(R.id.quick_spinner);
        if (savedInstanceState != null) {
            // Lists saved before the first load completed are null, and the list is then fetched.
            fromState = savedInstanceState.getParcelableArrayList(LIST_PUBLIC) != null;
            lstPublicSurvey = savedInstanceState.getParcelableArrayList(LIST_PUBLIC);
            lstPrivateSurvey = savedInstanceState.getParcelableArrayList(LIST_PRIVATE);
            lstQuickSurvey = savedInstanceState.getParcelableArrayList(LIST_QUICK);
            lstInfoSurvey = savedInstanceState.getParcelableArrayList(LIST_INFO);
            strNewPublic = savedInstanceState.getString(NEW_PUBLIC);
            strNewPrivate = savedInstanceState.getString(NEW_PRIVATE);
            strNewQuick = savedInstanceState.getString(NEW_QUICK);
            strNewInfo = savedInstanceState.getString(NEW_INFO);
        }

        // The notification with id 0 is dismissed every time the list view is built.
        NotificationManager notificationManager =
                (NotificationManager) MyApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(0);

        boolean isRating = MyApplication.readFromPreferences("isRating", false);
        int currentPoint = MyApplication.readFromPreferences("currentPoint", 0);

        // The rating screen opens once the stored point total reaches 100 and no rating has been
        // recorded. For example, 99 points shows nothing, and 100 points with isRating false opens
        // RatingFragment.
        if (!isRating && currentPoint >= 100) {
            openRatingFragment();
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setupSurveyList starts the first getData; onResume runs after this and calls getData
        // again.
        setupSurveyList(view);

        String url = "https://panel.example/public/api/extra/popup";
        // Asks the server for the current popup and decides from the stored popup id and show time
        // whether to display it now.
        MyApplication.checkGetRequest(getContext(), url, new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    int popupID = response.getInt("id");
                    // A known popup is shown again only once its stored show time has passed
                    if(popupID == MyApplication.readFromPreferences("popup_id", 0)) {
                        // An empty stored time becomes 0, which means show at once. Otherwise the
                        // value is parsed as epoch milliseconds and compared with Date.getTime.
                        long timePopupShow = !MyApplication.readFromPreferences("popup_show_at", "").isEmpty() ? Long.valueOf(MyApplication.readFromPreferences("popup_show_at", "")) : 0;
                        Date dateNow = new Date();

                        if (timePopupShow == 0 || dateNow.getTime() > timePopupShow) {
                            MyApplication.saveToPreferences("popup_id", response.getInt("id"));

                            Bundle bundle = new Bundle();

                            String popupLink = response.getString("link");
                            String popupImg = response.getString("image");
                            String popupPageName = response.getString("name");

                            // The popup id goes into the link's query, so id 7 turns a link like
                            // /promo into /promo?app=Android&popupId=7. The image path is prefixed
                            // with the panel host.
                            popupLink = popupLink + "?app=Android&popupId=" + popupID;
                            popupImg = "https://panel.example" + popupImg;

                            bundle.putString("link", popupLink);
                            bundle.putString("image", popupImg);
                            bundle.putString("name", popupPageName);

                            showPopup(bundle);
                        }
                    } else {
                        // A popup id different from the stored one replaces it and clears the
                        // stored show time, so the new popup is shown at once.
                        MyApplication.saveToPreferences("popup_id", response.getInt("id"));
                        MyApplication.saveToPreferences("popup_show_at", "");

                        Bundle bundle = new Bundle();

                        String popupLink = response.getString("link");
                        String popupImg = response.getString("image");
                        String popupPageName = response.getString("name");

                        popupLink = popupLink + "?app=Android&popupId=" + popupID;
                        popupImg = "https://panel.example" + popupImg;

                        bundle.putString("link", popupLink);
                        bundle.putString("image", popupImg);
                        bundle.putString("name", popupPageName);

                        showPopup(bundle);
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
    }

    /**
     * Puts the popup fragment into the activity's popup container. commitAllowingStateLoss keeps a
     * response that arrives after the state was saved from throwing, at the cost that the
     * transaction may be lost on restore.
     */
    private void showPopup(Bundle bundle) {
        CustomPopupFragment fragment = CustomPopupFragment.newInstance();
        fragment.setArguments(bundle);
        fragmentManager.beginTransaction()
                .replace(R.id.popup, fragment)
                .commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFirebaseAnalytics == null) mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        Utils.GATracker(mFirebaseAnalytics, FirebaseAnalytics.Param.SCREEN_NAME,
                "Survey list - Index");
        if (loadedView) {
            getCheckViewedAdsVideo();
            getCheckUserPointVisualize();
        }
        // This runs on the first resume too, so a newly created fragment fetches twice: once from
        // setupSurveyList and once here. After a restore, the saved lists are shown first and then
        // replaced by this fetch.
        clearSurveyListAdapter();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelableArrayList(LIST_PUBLIC, lstPublicSurvey);
        outState.putParcelableArrayList(LIST_PRIVATE, lstPrivateSurvey);
        outState.putParcelableArrayList(LIST_QUICK, lstQuickSurvey);
        outState.putParcelableArrayList(LIST_INFO, lstInfoSurvey);
        outState.putString(NEW_PUBLIC, strNewPublic);
        outState.putString(NEW_PRIVATE, strNewPrivate);
        outState.putString(NEW_QUICK, strNewQuick);
        outState.putString(NEW_INFO, strNewInfo);
    }

    @Override
    public void onStop() {
        // Stops the countdown while the fragment is not visible; the ad-video check on the next
        // resume starts a new one.
        super.onStop();
        if (cTimer != null) {
            cTimer.cancel();

        }
    }

    /**
     * Sets up the recycler view, its adapter and item clicks, then loads data. Both getData and
     * the click handler depend on surveyListAdapter being created here first.
     */
    private void setupSurveyList(View view) {
        header = Arrays.asList(getResources().getStringArray(R.array.group_survey_header));

        mRecyclerView = view.findViewById(R.id.recycler_survey_list);
        surveyListAdapter = new SurveyListAdapter(getActivity());
        mRecyclerView.setAdapter(surveyListAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.addOnItemTouchListener(new OnTouchRecyclerItem(getActivity(), mRecyclerView, new OnTouchRecyclerItem.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Without a network connection, no survey opens; instead a message is shown if the
                // fragment is still attached.
                if (!Connection.isNetworkAvailable()) {
                    if (getContext() != null)
                        L.t(getContext(), getContext().getResources().getString(R.string.error_no_connection));
                    return;
                }
                // mapItems maps adapter positions to indexes in the adapter's data. Positions that
                // are not keys in it do nothing when tapped.
                if (surveyListAdapter.mapItems != null && surveyListAdapter.mapItems.indexOfKey(position) >= 0) {
                    Utils.GATracker(mFirebaseAnalytics, "survey", "watch");
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction()
                            .addToBackStack(null).setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right);

                    SurveyInformation surveyInformation = surveyListAdapter.data.get(surveyListAdapter.mapItems.get(position));
                    // A phone-limited or phone-required survey shows a dialog instead of opening.
                    // The transaction built above is then dropped without being committed.
                    if (determineShowingAlertPopupWhenOpenSurvey(surveyInformation))
                        return;
                    // Quick surveys open natively by id. Every other survey opens in a web view at
                    // the panel host plus the survey's relative url.
                    if (surveyInformation.isQuickSurvey()) {
                        fragmentTransaction.replace(R.id.fragment_outer, DoQuickSurveyFragment.newInstance(surveyInformation.getSurveyID()));
                    } else {
                        String title = surveyInformation.getSurveyTitle();
                        fragmentTransaction.replace(R.id.fragment_outer, WebViewFragment.newInstance("https://panel.example" + surveyInformation.getUrl(), title));
                    }
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        getData();
    }

    /**
     * Empties and resets the adapter before reloading, so the list shows nothing while the fetch
     * is pending. If the fetch fails, the list stays empty.
     */
    public void clearSurveyListAdapter() {
        surveyListAdapter.clear();
        surveyListAdapter.reset();
        getData();
    }

    /**
     * Loads the survey groups into the adapter. It fetches from the server unless fromState is
     * set, in which case it shows the restored lists once. A successful fetch also updates the app
     * badge and starts the follow-up checks.
     */
    public void getData() {
        // A new spinner helper is made on each call around the current recycler view and spinner,
        // and it is shown until either branch finishes.
        loadingSpinner = new LoadingSpinner(mRecyclerView, spinner);
        loadingSpinner.loading();
        // Once the fragment is rebuilt from saved state, it shows the restored lists and badges
        // instead of calling the server, once: later loads and refreshes fetch again.
        if (!fromState) {
            String url = "https://panel.example/public/api/survey/newest-survey";
            MyApplication.checkGetRequest(getContext(), url, new JsonRequestCallback() {
                @Override
                public void onSuccess(JSONObject response) throws AssertionError {
                    // A response that arrives after the fragment has detached is dropped before
                    // any resource or view is touched.
                    if (getContext() == null) return;
                    // The lists are replaced with empty ones first, so a parse failure leaves the
                    // groups empty rather than stale.
                    lstPublicSurvey = new ArrayList<>();
                    lstPrivateSurvey = new ArrayList<>();
                    lstQuickSurvey = new ArrayList<>();
                    lstInfoSurvey = new ArrayList<>();
                    int totalNewPublic = 0, totalNewPrivate = 0, totalNewQuick = 0, totalNewInfo = 0;
                    try {
                        // getJSONArray throws if any group key is missing. The catch then leaves
                        // every list empty and every count 0, but the adapter is still filled and
                        // the load still counts as done.
                        JSONArray lstPublic = response.getJSONArray(LIST_PUBLIC);
                        JSONArray lstPrivate = response.getJSONArray(LIST_PRIVATE);
                        JSONArray lstQuick = response.getJSONArray(LIST_QUICK);
                        JSONArray lstInfo = response.getJSONArray(LIST_INFO);

                        // optInt gives 0 for an absent or non-numeric count.
                        totalNewPublic = response.optInt(NEW_PUBLIC);
                        totalNewPrivate = response.optInt(NEW_PRIVATE);
                        totalNewQuick = response.optInt(NEW_QUICK);
                        totalNewInfo = response.optInt(NEW_INFO);

                        lstPublicSurvey = Parser.parseSurvey(lstPublic);
                        lstPrivateSurvey = Parser.parseSurvey(lstPrivate);
                        lstQuickSurvey = Parser.parseSurvey(lstQuick);
                        lstInfoSurvey = Parser.parseSurvey(lstInfo);
                        // Phone-limited surveys show one of two banners: the initial-info banner
                        // while the user is still marked initial, otherwise the phone-update
                        // banner.
                        Boolean isInitialUser = MyApplication.readFromPreferences("isInitialUser", true);
                        boolean isAlert = false;
                        List<SurveyInformation> surveyInformations = new ArrayList<>();
                        surveyInformations.addAll(lstPublicSurvey);
                        surveyInformations.addAll(lstPrivateSurvey);
                        surveyInformations.addAll(lstQuickSurvey);
                        surveyInformations.addAll(lstInfoSurvey);

                        // Show the notice only once, for the first phone-limited survey
                        for (int i = 0; i < surveyInformations.size(); i++) {
                            if (surveyInformations.get(i).getNoPhoneLimited() && !isAlert) {
                                if (isInitialUser)
                                    showNoticeInitialInfo();
                                else
                                    showNoticeUpdatePhone();
                                isAlert = true;
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                    // LinkedHashMap keeps the insertion order public, private, quick, info for the
                    // adapter.
                    LinkedHashMap<String, ArrayList<SurveyInformation>> data = new LinkedHashMap<>();
                    data.put(LIST_PUBLIC, lstPublicSurvey);
                    data.put(LIST_PRIVATE, lstPrivateSurvey);
                    data.put(LIST_QUICK, lstQuickSurvey);
                    data.put(LIST_INFO, lstInfoSurvey);
                    surveyListAdapter.setHeader(header);
                    surveyListAdapter.setData(data);

                    // The app icon badge counts only new public and private surveys. For example,
                    // 4 public, 3 private and 5 quick new surveys give a badge of 7.
                    int count = totalNewPublic + totalNewPrivate;
                    Utils.setBadge(MyApplication.getAppContext(), count);

                    // Counts above 9 are shown as "9+": 12 becomes "9+", while 9 stays "9".
                    strNewPublic = totalNewPublic > 9 ? "9+" : String.valueOf(totalNewPublic);
                    strNewPrivate = totalNewPrivate > 9 ? "9+" : String.valueOf(totalNewPrivate);
                    strNewQuick = totalNewQuick > 9 ? "9+" : String.valueOf(totalNewQuick);
                    strNewInfo = totalNewInfo > 9 ? "9+" : String.valueOf(totalNewInfo);

                    HashMap<String, String> badge = new HashMap<>();
                    badge.put(LIST_PUBLIC, strNewPublic);
                    badge.put(LIST_PRIVATE, strNewPrivate);
                    badge.put(LIST_QUICK, strNewQuick);
                    badge.put(LIST_INFO, strNewInfo);
                    surveyListAdapter.setNumberOfNewSurvey(badge);
                    loadingSpinner.loaded();
                    refreshLayout.setRefreshing(false);

                    // From here on, onResume also reruns the points and ad-video checks.
                    loadedView = true;

                    getCheckViewedAdsVideo();
                    getCheckUserPointVisualize();
                }

                @Override
                public void onError(VolleyError error) {
                    // On failure only the loading indicators stop, and the adapter keeps whatever
                    // it held before.
                    loadingSpinner.loaded();
                    refreshLayout.setRefreshing(false);
                }
            });
        } else {
            // In the restored branch, the saved lists and badges go straight to the adapter.
            // fromState is then cleared, so the next call fetches. The app badge and the follow-up
            // checks are not run here.
            LinkedHashMap<String, ArrayList<SurveyInformation>> data = new LinkedHashMap<>();
            data.put(LIST_PUBLIC, lstPublicSurvey);
            data.put(LIST_PRIVATE, lstPrivateSurvey);
            data.put(LIST_QUICK, lstQuickSurvey);
            data.put(LIST_INFO, lstInfoSurvey);

            HashMap<String, String> badge = new HashMap<>();
            badge.put(LIST_PUBLIC, strNewPublic);
            badge.put(LIST_PRIVATE, strNewPrivate);
            badge.put(LIST_QUICK, strNewQuick);
            badge.put(LIST_INFO, strNewInfo);

            surveyListAdapter.setHeader(header);
            surveyListAdapter.setNumberOfNewSurvey(badge);
            surveyListAdapter.setData(data);
            loadingSpinner.loaded();
            fromState = false;
        }
    }

    /**
     * Fills the points panel, which lives in the activity's layout rather than this fragment's
     * view. It wires the panel's three buttons, then requests the user's points and shows the
     * panel with the name and point totals. The spinner shows while the request is pending.
     */
    public void getCheckUserPointVisualize() {
        try {
            // Without an activity there are no panel views to look up, so the method returns
            // before doing anything.
            if (getActivity() == null) {
                return;
            }
            CircularProgressView point_visualize_spinner = getActivity().findViewById(R.id.quick_spinner_point_visualize);
            point_visualize_spinner.setVisibility(View.VISIBLE);
            TableLayout point_visualize_container = getActivity().findViewById(R.id.point_visualize_container);
            point_visualize_container.setVisibility(View.INVISIBLE);
            TextView point_visualize_username = getActivity().findViewById(R.id.point_visualize_username);
            TextView point_visualize_current_month_point = getActivity().findViewById(R.id.point_visualize_current_month_point);
            TextView point_visualize_total_point = getActivity().findViewById(R.id.point_visualize_total_point);
            CardView point_visualize_exchange_button = getActivity().findViewById(R.id.point_visualize_exchange_button);
            CardView point_visualize_current_month_point_button = getActivity().findViewById(R.id.point_visualize_current_month_point_button);
            CardView point_visualize_profile_button = getActivity().findViewById(R.id.point_visualize_profile_button);

            // The exchange button pushes PointExchangeFragment onto the back stack over the outer
            // container.
            point_visualize_exchange_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragmentManager.beginTransaction()
                            .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right)
                            .addToBackStack(null).replace(R.id.fragment_outer, PointExchangeFragment.newInstance())
                            .commit();
                }
            });

            point_visualize_current_month_point_button.setOnClickListener(new View.OnClickListener() {
                // These two buttons swap the main container without a back-stack entry and also
                // check the matching item in the navigation drawer.
                @Override
                public void onClick(View v) {
                    ((NavigationView) getActivity().findViewById(R.id.nav_view)).setCheckedItem(R.id.drawer_exchange_point);
                    Fragment fragment = PointIndexTabFragment.newInstance();
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, fragment)
                            .commit();
                }
            });

            point_visualize_profile_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((NavigationView) getActivity().findViewById(R.id.nav_view)).setCheckedItem(R.id.drawer_account);
                    Fragment fragment = ProfileFragment.newInstance();
                    fragmentManager.beginTransaction()
                            .replace(R.id.container, fragment)
                            .commit();
                }
            });

            MyApplication.checkGetUserPoint(getContext(), new JsonRequestCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    String userName = response.optString("UserName");
                    String totalPoint = response.optString("Point");
                    String currentPoint = response.optString("currentMonthPointEarned");
                    point_visualize_username.setText(userName);
                    point_visualize_total_point.setText(totalPoint);
                    point_visualize_current_month_point.setText(currentPoint);

                    // Round the buttons into pills once their height is known
                    int maxLength = Math.max(point_visualize_current_month_point_button.getMeasuredHeight() / 2, point_visualize_exchange_button.getMeasuredHeight() / 2);
                    // The height is 0 until the buttons are measured, in which case the styling is
                    // skipped. For example, heights 90 and 100 give a radius of 50, horizontal
                    // padding round(50/3f) = 17 and vertical padding round(50/5f) = 10.
                    if (maxLength != 0) {
                        point_visualize_current_month_point_button.setRadius(maxLength);
                        point_visualize_exchange_button.setRadius(maxLength);
                        point_visualize_current_month_point_button.setContentPadding(Math.round(maxLength / 3f), Math.round(maxLength / 5f), Math.round(maxLength / 3f), Math.round(maxLength / 5f));
                        point_visualize_exchange_button.setContentPadding(Math.round(maxLength / 3f), Math.round(maxLength / 5f), Math.round(maxLength / 3f), Math.round(maxLength / 5f));
                    }
                    point_visualize_spinner.setVisibility(View.GONE);
                    point_visualize_container.setVisibility(View.VISIBLE);
                    point_visualize_obj.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError(VolleyError error) {
                    // On error only the spinner is hidden; the container stays invisible and the
                    // panel root keeps its previous visibility.
                    point_visualize_spinner.setVisibility(View.GONE);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks whether an ad video can be watched. If it can, the ad-video button is enabled and the
     * bar set to 100. If not, the button is disabled and a countdown to the next video is run on
     * the bar and status text. When the countdown ends, the check is repeated.
     */
    public void getCheckViewedAdsVideo() {
        try {
            if (getActivity() == null) {
                return;
            }
            MyApplication.checkAvailableVideoStatic(getContext(), new JsonRequestCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    JSONObject data = null;
                    // The response counts as an error unless it carries an "error" field equal to
                    // 0, so a missing or unreadable field leaves the panel unchanged.
                    boolean isError = true;
                    if (Utils.contains(response, "error")) {
                        try {
                            isError = response.getInt("error") != 0;
                        } catch (JSONException e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                        }
                    }
                    if (!isError) {
                        if (Utils.contains(response, "data")) {
                            try {
                                data = response.getJSONObject("data");
                            } catch (JSONException e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                        try {
                            final ProgressBar ads_video_status_percent_bar = getActivity().findViewById(R.id.ads_video_status_percent_bar);
                            final TextView ads_video_status_percent_status = getActivity().findViewById(R.id.ads_video_status_percent_status);
                            final CardView ads_video_button = getActivity().findViewById(R.id.btn_ads_video);
                            // The click listener is set before availability is known; whether the
                            // button actually responds depends on the enabled and clickable state
                            // set below.
                            ads_video_button.setOnClickListener(v -> startActivity(new Intent(getActivity(), AdsVideoActivity.class)));
                            if (Utils.contains(data, "availableToWatch")) {
                                if (ads_video_button != null) {
                                    try {
                                        boolean available = data.getBoolean("availableToWatch");
                                        int startPercent = 0;
                                        // The button starts disabled and is re-enabled only when
                                        // the server reports a video is available.
                                        ads_video_button.setEnabled(false);
                                        ads_video_button.setClickable(false);
                                        if (available) {
                                            ads_video_button.setEnabled(true);
                                            ads_video_button.setClickable(true);
                                            startPercent = 100;
                                            ads_video_status_percent_status.setText(getString(R.string.title_readyToPlayVideo));
                                        } else {
                                            // The server gives the percent already elapsed, the
                                            // total wait and the remaining wait; the two times are
                                            // treated as milliseconds by the timer and the
                                            // formatter below.
                                            startPercent = data.getInt("percent");
                                            final int rangeTimeTotal = data.getInt("rangeTimeTotal");
                                            final int remaining = data.getInt("remaining");
                                            final String title = getString(R.string.title_timeRemaining);

                                            // The remaining time is formatted as a time of day in
                                            // UTC so that the duration is not shifted by the
                                            // device's time zone. For example, 3,725,000 ms shows
                                            // as 01:02:05.
                                            final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
                                            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                                            // Counts down until the next video is available, then checks again.
                                            // A countdown started by an earlier check is stopped first.
                                            if (cTimer != null)
                                                cTimer.cancel();
                                            cTimer = new CountDownTimer(remaining, 1000) {
                                                public void onTick(long millisUntilFinished) {
                                                    try {
                                                        if (getActivity() == null) return;
                                                        Date date = new Date(millisUntilFinished);
                                                        String formatTime = sdf.format(date);
                                                        String txt = title + " " + formatTime;
                                                        ads_video_status_percent_status.setText(txt);
                                                        // Long division gives the remaining share of the
                                                        // total wait, and the bar shows the elapsed share.
                                                        // For example, 900,000 ms left of 3,600,000 gives
                                                        // 25, so the bar shows 75. If the total is 0, the
                                                        // division throws, and the catch records the error
                                                        // and stops the countdown.
                                                        int percent = Math.round(millisUntilFinished * 100 / rangeTimeTotal);
                                                        percent = 100 - percent;
                                                        ads_video_status_percent_bar.setProgress(percent);
                                                    }
                                                    catch (Exception e) {
                                                        e.printStackTrace();
                                                        FirebaseCrashlytics.getInstance().recordException(e);
                                                        cancel();
                                                    }
                                                }

                                                public void onFinish() {
                                                    // When the wait is over, the server is asked again,
                                                    // which normally reports the video as available.
                                                    cancel();
                                                    getCheckViewedAdsVideo();
                                                }
                                            };
                                            cTimer.start();
                                        }
                                        // Sets the bar's first value: 100 when a video is
                                        // available, otherwise the server's percent until the
                                        // first tick.
                                        ads_video_status_percent_bar.setProgress(startPercent);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            FirebaseCrashlytics.getInstance().recordException(e);
                            Log.d("Tag", e.toString());
                        }
                    }
                }

                @Override
                public void onError(VolleyError error) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Shows the orange banner for users whose phone details limit some surveys; tapping it opens
     * ReviewChangeInformation over the outer container, with a back-stack entry.
     */
    private void showNoticeUpdatePhone() {
        String message = getString(R.string.message_survey_no_phone_limited);
        alertMessage.setVisibility(View.VISIBLE);
        alertMessage.setText(message);
        alertMessage.setTextColor(getResources().getColor(R.color.color_white));
        alertMessage.setBackgroundColor(getResources().getColor(R.color.color_orange));
        alertMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right)
                        .addToBackStack(null);
                fragmentTransaction.replace(R.id.fragment_outer,
                        new ReviewChangeInformation());
                fragmentTransaction.commit();
            }
        });
    }

    /**
     * Shows the orange banner for users still marked initial; tapping it starts
     * FirstSurveyActivity and finishes the current activity.
     */
    private void showNoticeInitialInfo() {
        String message = getString(R.string.message_survey_initial_limited);
        alertMessage.setVisibility(View.VISIBLE);
        alertMessage.setText(message);
        alertMessage.setTextColor(getResources().getColor(R.color.color_white));
        alertMessage.setBackgroundColor(getResources().getColor(R.color.color_orange));
        alertMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), FirstSurveyActivity.class);
                getActivity().startActivity(intent);
                getActivity().finish();
            }
        });
    }

    /**
     * Returns true, after showing a dialog, when a survey is phone-limited or requires a phone.
     * The caller then does not open the survey. Initial users are offered FirstSurveyActivity, and
     * everyone else is offered ReviewChangeInformation. Either way, the choice of which dialog to
     * show comes from the isInitialUser preference, read on each call.
     */
    public boolean determineShowingAlertPopupWhenOpenSurvey(SurveyInformation surveyInformation) {
        Boolean isInitialUser = MyApplication.readFromPreferences("isInitialUser", true);
        if (surveyInformation.getNoPhoneLimited() || surveyInformation.getPhoneRequired()) {
            if (isInitialUser) {
                String message = getString(R.string.message_survey_initial_limited_alert);
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.message_notices_title)
                        .iconRes(R.mipmap.ic_launcher)
                        .maxIconSizeRes(R.dimen.md_icon_popup_max_size)
                        .content(message)
                        .positiveText(R.string.title_update)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull final MaterialDialog dialog, @NonNull DialogAction which) {
                                Intent intent = new Intent(getContext(), FirstSurveyActivity.class);
                                getActivity().startActivity(intent);
                                getActivity().finish();
                                dialog.dismiss();
                            }
                        })
                        .negativeText(R.string.title_cancel)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull final MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            } else {
                String message = getString(R.string.message_survey_no_phone_limited_alert);
                // The target fragment is created when the dialog is built and committed only if
                // the user accepts.
                Fragment forwardFragment = new ReviewChangeInformation();
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.message_notices_title)
                        .iconRes(R.mipmap.ic_launcher)
                        .maxIconSizeRes(R.dimen.md_icon_popup_max_size)
                        .content(message)
                        .positiveText(R.string.title_update)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull final MaterialDialog dialog, @NonNull DialogAction which) {
                                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction()
                                        .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right)
                                        .addToBackStack(null);
                                fragmentTransaction.replace(R.id.fragment_outer,
                                        forwardFragment);
                                fragmentTransaction.commit();
                                dialog.dismiss();
                            }
                        })
                        .negativeText(R.string.title_cancel)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull final MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
            return true;
        }
        return false;

    }

    /**
     * Opens the rating screen in the activity's rating container with a back-stack entry.
     * Committing after the state has been saved throws IllegalStateException, which is caught
     * here, and the prompt is then simply not shown.
     */
    public void openRatingFragment() {
        Fragment fragment = RatingFragment.newInstance();
        try {
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.zoom_enter, R.anim.zoom_exit)
                    .addToBackStack(null)
                    .replace(R.id.rating, fragment)
                    .commit();
        } catch (IllegalStateException ignored) {

        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (cTimer != null) {
            cTimer.cancel();
        }
    }

    public void onBackPressed() {
    }
}
