/*
 * Pager adapter that creates one QuickTypeListFragment per entry in tabs_quick_types and passes
 * the tab position as the fragment's "type" argument. Each page fetches the full quick-survey list
 * from URL_QUICK_SURVEY on its own and parses it. Type 0 keeps the surveys whose status is in
 * Keys.SURVEY_CANDO_STATUS; other types keep the rest. The result is shown through
 * PubPriSurveyAdapter. Tapping a row replaces the activity's fragment_outer with
 * DoQuickSurveyFragment for that survey. Each page sends its own request, so every tab downloads
 * the same list.
 */
package com.welnelio.vinaresearch.adapters;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welnelio.vinaresearch.MyApplication;
import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.events.OnTouchRecyclerItem;
import com.welnelio.vinaresearch.extras.Keys;
import com.welnelio.vinaresearch.extras.Parser;
import com.welnelio.vinaresearch.extras.Url;
import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.fragments.DoQuickSurveyFragment;
import com.welnelio.vinaresearch.pojo.SurveyInformation;
import com.welnelio.vinaresearch.requestors.JsonRequestCallback;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tabs of the quick-survey screen, one per tabs_quick_types entry: the quick surveys that can
 * still be answered (status in Keys.SURVEY_CANDO_STATUS) and the closed ones.
 */
public class QuickTypesViewPagerAdapter extends FragmentStatePagerAdapter {
    private final String[] tabs;

    public QuickTypesViewPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        // The tab count and titles come from this array. Only index 0 selects open surveys; every
        // other index selects closed ones.
        tabs = context.getResources().getStringArray(R.array.tabs_quick_types);
    }

    @Override
    public Fragment getItem(int position) {
        return QuickTypeListFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return tabs.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs[position];
    }

    /** One tab: the quick surveys of one type; a tap opens the survey over the tabs. */
    public static class QuickTypeListFragment extends Fragment {
        /**
         * This field is replaced, not changed, on each response. The same list is handed to the
         * adapter, so click positions line up with the rows shown.
         */
        private ArrayList<SurveyInformation> surveys = new ArrayList<>();

        /**
         * The type is stored in the arguments bundle, so it survives when the pager destroys and
         * recreates the page.
         */
        static QuickTypeListFragment newInstance(int type) {
            QuickTypeListFragment fragment = new QuickTypeListFragment();
            Bundle args = new Bundle();
            args.putInt("type", type);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_quick_type_list, container, false);
        }

        @Override
        public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            RecyclerView list = view.findViewById(R.id.quick_type_list);
            final PubPriSurveyAdapter adapter = new PubPriSurveyAdapter(getActivity());
            list.setLayoutManager(new LinearLayoutManager(getActivity()));
            list.setAdapter(adapter);
            list.addOnItemTouchListener(new OnTouchRecyclerItem(getActivity(), list, new OnTouchRecyclerItem.ClickListener() {
                @Override
                public void onClick(View v, int position) {
                    // The position can be -1 (NO_POSITION) while the layout is changing, and the
                    // list is empty until the response arrives.
                    if (position < 0 || position >= surveys.size()) return;
                    // The host activity must have R.id.fragment_outer. The animations are: slide
                    // in on enter, none on exit or pop-enter, and slide out on pop-exit.
                    getActivity().getSupportFragmentManager().beginTransaction()
                            .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0, R.anim.slide_fade_out_right)
                            .addToBackStack(null)
                            .replace(R.id.fragment_outer, DoQuickSurveyFragment.newInstance(surveys.get(position).getSurveyID()))
                            .commit();
                }

                @Override
                public void onLongClick(View v, int position) {
                }
            }));

            final boolean open = getArguments().getInt("type") == 0;
            MyApplication.checkGetRequest(getContext(), Url.URL_QUICK_SURVEY, new JsonRequestCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    // If the fragment has been detached by the time the response arrives,
                    // getContext is null and no views are touched.
                    if (getContext() == null) return;
                    surveys = new ArrayList<>();
                    try {
                        for (SurveyInformation survey : Parser.parseSurvey(response.getJSONArray("data"))) {
                            // The membership result is compared with open. For the closed tab
                            // (open is false), a status outside the set gives false == false, so
                            // the survey is kept.
                            if (Utils.contains(Keys.SURVEY_CANDO_STATUS, survey.getStatus()) == open) surveys.add(survey);
                        }
                    } catch (JSONException e) {
                        // The checked JSONException can only come from getJSONArray or
                        // parseSurvey, before anything is added. The list therefore stays empty
                        // and the empty message is shown.
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                    adapter.setData(surveys);
                    view.findViewById(R.id.quick_type_empty).setVisibility(surveys.isEmpty() ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onError(VolleyError error) {
                }
            });
        }
    }
}
