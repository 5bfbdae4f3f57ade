/*
 * Shows the user's pending point entries in a paged list that loads more as the user scrolls to
 * the end and restarts from page 0 on pull-to-refresh. getData fetches the page in pagePending. A
 * page-0 answer replaces lstFromPending, later pages append to it, and then pagePending advances.
 * isLoading is set when a request starts and cleared after a page is parsed, which keeps the
 * scroll listener from firing overlapping requests. The adapter is created in onCreate, so it
 * exists before onCreateView calls setup.
 */
package com.welnelio.vinaresearch.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welnelio.vinaresearch.MyApplication;
import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.adapters.PointPendingAdapter;
import com.welnelio.vinaresearch.extras.Parser;
import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.pojo.PendingPointHistory;
import com.welnelio.vinaresearch.requestors.JsonRequestCallback;
import com.welnelio.vinaresearch.requestors.Requestor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointPendingFragment extends Fragment {

    RecyclerView pointRecyclerView;
    View mainView;
    ArrayList<PendingPointHistory> lstFromPending;
    PointPendingAdapter adapter;
    FragmentManager fragmentManager;
    ProgressBar progressBar;
    /**
     * Index of the next page to request; 0 means the next answer replaces the list.
     */
    int pagePending = 0;
    SwipeRefreshLayout refreshLayout;
    boolean isLoading = false;
    private FirebaseAnalytics mFirebaseAnalytics;

    public PointPendingFragment() {
        Log.d("Contructor", "PointPendingFragment: ");
    }


    public static PointPendingFragment newInstance() {
        return new PointPendingFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentManager = getActivity().getSupportFragmentManager();
        // The adapter is made here rather than in onCreateView, so the same instance stays in the
        // field if only the view is recreated.
        adapter = new PointPendingAdapter(getActivity(), fragmentManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.fragment_pending_point_index, container, false);
        pointRecyclerView = mainView.findViewById(R.id.recycler_point_index);
        refreshLayout = mainView.findViewById(R.id.swipeRefreshLayout);  //tells java locate the view and store in variable
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 0 makes the next answer replace the whole list instead of appending
                // to it.
                pagePending = 0;
                getData();
            }
        });

        //auto scroll
        initScrollListener();

        setup();
        return mainView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Obtain the FirebaseAnalytics instance.
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        }

        Utils.GATracker(mFirebaseAnalytics, FirebaseAnalytics.Param.SCREEN_NAME, "Exchange - Index screen");

        // customize progress bar
        progressBar = mainView.findViewById(R.id.progressBar);
        // The progress bar is looked up again and hidden on each resume, so a bar left visible by
        // an unanswered request is cleared when the screen returns.
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Sets a LinearLayoutManager before the first fetch, which the scroll listener's cast relies
     * on.
     */
    private void setup() {
        pointRecyclerView.setAdapter(adapter);
        pointRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        pointRecyclerView.setItemAnimator(new DefaultItemAnimator());
        getData();
    }

    private void getData() {
        isLoading = true;
        // customize progress bar
        progressBar = mainView.findViewById(R.id.progressBar);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // The page is captured so the callback can compare it with pagePending after a refresh may
        // have reset it.
        final int page = pagePending;
        Requestor.get("https://app.example/public/api/point/pending?page=" + page, null, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // A page asked for before a refresh is dropped: the refresh's page 0 answers instead.
                if (page != pagePending)
                    return;
                // customize progress bar
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                try {
                    JSONArray pendingJson = json.getJSONArray("fromPending");
                    // Example: after pages 0 and 1 load, pagePending is 2. A refresh resets it to
                    // 0, so that answer rebuilds the list and pagePending becomes 1.
                    if (pagePending == 0) {
                        lstFromPending = Parser.parsePointPending(pendingJson);
                    } else {
                        lstFromPending.addAll(Parser.parsePointPending(pendingJson));
                    }
                    adapter.setData(lstFromPending);
                    // isLoading is cleared only here, after a page parses. After a network error
                    // or parse failure it stays true, and scroll loading does not start again
                    // until a later getData succeeds, such as a refresh.
                    isLoading = false;
                    pagePending++;
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                refreshLayout.setRefreshing(false);
            }


            // Errors only hide the indicators; pagePending is unchanged, so the same page is
            // requested next time.
            @Override
            public void onError(VolleyError volleyError) {
                // customize progress bar
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                refreshLayout.setRefreshing(false);
            }
        });
    }


    private void initScrollListener() {
        pointRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (!isLoading) {
                    // Loads the next page when the last item is fully visible; with 20 items, that
                    // is when position 19 is fully shown. Every scroll event rechecks this, so
                    // isLoading is what stops duplicate requests.
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1) {
                        getData();
                    }
                }
            }

        });
    }


    /**
     * Item holder whose button swaps PointExchangeFragment into the fragment_outer container and
     * adds the step to the back stack, so Back returns here with the slide-out animation.
     */
    class TopNavHolder extends RecyclerView.ViewHolder {
        Button btnExchange;

        public TopNavHolder(View itemView) {
            super(itemView);
            btnExchange = itemView.findViewById(R.id.point_exchange);
            btnExchange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right).addToBackStack(null).replace(R.id.fragment_outer, PointExchangeFragment.newInstance()).commit();
                }
            });
        }
    }
}
