/*
 * Shows a paged history of point exchanges in a list that loads more rows as the user scrolls to
 * the end and starts again from the first page on pull-to-refresh. onCreateView wires the refresh
 * and scroll listeners, then setup attaches the adapter and fetches the first page. getData
 * requests page pageInfo. On success it either replaces the list (page 0) or appends to it, hands
 * the whole list to the adapter and advances pageInfo. The isLoading flag is set before each
 * request and cleared after a parsed page, and it keeps the scroll listener from starting
 * overlapping requests.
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
import com.welnelio.vinaresearch.adapters.InfoExchangePointHistoryAdapter;
import com.welnelio.vinaresearch.extras.Parser;
import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.pojo.InfoExchangePointHistory;
import com.welnelio.vinaresearch.requestors.JsonRequestCallback;
import com.welnelio.vinaresearch.requestors.Requestor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InfoExchangePointFragment extends Fragment {

    FragmentManager fragmentManager;

    View mainView;
    RecyclerView pointRecyclerView;

    /**
     * Rows gathered across all loaded pages. Page 0 replaces the list, later pages append to it,
     * and the whole list is passed to the adapter each time.
     */
    ArrayList<InfoExchangePointHistory> lstFromCard;
    InfoExchangePointHistoryAdapter adapter;
    private FirebaseAnalytics mFirebaseAnalytics;

    SwipeRefreshLayout refreshLayout;

    ProgressBar progressBar;

    /**
     * Next page number to request. It starts at 0, a refresh resets it to 0, and it grows by one
     * after each successfully parsed page.
     */
    int pageInfo = 0;


   /**
    * Set true when a request starts and back to false only after a page is parsed. While it is
    * true, the scroll listener requests nothing.
    */
   boolean isLoading = false;

    public InfoExchangePointFragment() {
        // Required empty public constructor
        Log.d("Constructor", "PointPendingFragment: ");
    }

    public static InfoExchangePointFragment newInstance() {
        return new InfoExchangePointFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the host activity, so it is fetched in onCreate. TopNavHolder later uses the same
        // manager to open the exchange screen.
        fragmentManager = getActivity().getSupportFragmentManager();
        // Built in onCreate rather than onCreateView, so a recreated view reuses the same adapter
        // instance.
        adapter = new InfoExchangePointHistoryAdapter(getActivity(), fragmentManager);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        mainView = inflater.inflate(R.layout.fragment_pending_point_index, container, false);
        pointRecyclerView = mainView.findViewById(R.id.recycler_point_index);

        refreshLayout = mainView.findViewById(R.id.swipeRefreshLayout);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh()
            {
                // Resetting to 0 makes the success handler replace the list instead of appending.
                // It also makes the page check drop any older response still in flight.
                pageInfo = 0;
                getData();
            }
        });

        initScrollListener();
        setup();
        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        }
        Utils.GATracker(mFirebaseAnalytics, "screen_name", "Exchange - Index screen");

        // Hides the spinner on every resume, even if a request started earlier is still running.
        progressBar = mainView.findViewById(R.id.progressBar);

        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }

    private void setup() {
        pointRecyclerView.setAdapter(adapter);
        pointRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        pointRecyclerView.setItemAnimator(new DefaultItemAnimator());

        getData();
    }


    private void getData() {
        // Blocks further scroll-triggered loads until this page has been parsed.
        isLoading = true;

        progressBar = mainView.findViewById(R.id.progressBar);

        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // Snapshot of pageInfo at request time. The callback compares it with the live value,
        // which a refresh may have reset in the meantime.
        final int page = pageInfo;
        Requestor.get("https://panel.example/public/api/point/history-exchange?page=" + page, null, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                // A page asked for before a refresh is dropped: the refresh's page 0 answers instead.
                if (page != pageInfo)
                    return;
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }

                try {
                    // Only the fromCard array is read. A missing key throws JSONException, which
                    // skips the list update and leaves pageInfo unchanged.
                    JSONArray arrFromCard = response.getJSONArray("fromCard");
                    // Example: the first load with pageInfo 0 builds a fresh list. The next
                    // scroll-triggered request, for page 1, appends its rows after those.
                    if (pageInfo == 0) {
                        lstFromCard = Parser.parseExchangePointHistory(arrFromCard);
                    }else{
                        lstFromCard.addAll(Parser.parseExchangePointHistory(arrFromCard));
                    }
                    adapter.setData(lstFromCard);
                    isLoading = false;
                    // Advanced only after a successful parse, so a page that failed to parse keeps
                    // the same number for the next request.
                    pageInfo = pageInfo + 1;
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                // Runs after both a parsed page and a JSON failure, stopping the pull-to-refresh
                // spinner either way.
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(VolleyError error) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                // A network failure only resets the spinners. The list, pageInfo and isLoading are
                // left as they were.
                refreshLayout.setRefreshing(false);
            }
        });

    }

    /**
     * Row holder whose button swaps PointExchangeFragment into fragment_outer. The transaction is
     * added to the back stack, so Back returns here.
     */
    class TopNavHolder extends RecyclerView.ViewHolder {

        Button btnExchange;

        public TopNavHolder(View itemView) {
            super(itemView);

            btnExchange = itemView.findViewById(R.id.point_exchange);
            btnExchange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fragmentManager.beginTransaction().setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right)
                            .addToBackStack(null)
                            .replace(R.id.fragment_outer, PointExchangeFragment.newInstance())
                            .commit();
                }
            });
        }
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

                // The cast relies on the LinearLayoutManager set in setup. The null check covers a
                // list that has no manager yet.
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();


                if (!isLoading) {
                    // Asks for the next page when the last adapter item is fully visible. For
                    // example, with 20 items, position 19 coming fully into view requests page
                    // pageInfo. With an empty adapter both sides are -1
                    // (RecyclerView.NO_POSITION), so any scroll event also requests a page.
                    if (linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == adapter.getItemCount() - 1) {
                        getData();

                    }
                }
            }
        });
    }
}
