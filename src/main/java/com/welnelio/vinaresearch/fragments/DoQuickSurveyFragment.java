/*
 * Fetches one quick survey by id and feeds it to a tabbed ViewPager whose adapter builds the
 * pages. The request starts in onCreate, before the view exists. Its callback parses the data into
 * question and selects page 1 when the survey can no longer be answered. It also passes the data
 * to the adapter, or leaves that to onAttach if the fragment is not added. After an answer is
 * submitted, the answer page calls OnAnsweredQuickSurvey, which moves to page 1 and fetches the
 * survey again to refresh it.
 */
package com.welnelio.vinaresearch.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welnelio.vinaresearch.MyApplication;
import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.activities.MainActivity;
import com.welnelio.vinaresearch.adapters.DoQuickViewPagerAdapter;
import com.welnelio.vinaresearch.extras.CustomActionBar;
import com.welnelio.vinaresearch.extras.Parser;
import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.pojo.QQuestion;
import com.welnelio.vinaresearch.requestors.JsonRequestCallback;
import com.welnelio.vinaresearch.requestors.Requestor;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DoQuickSurveyFragment extends Fragment implements QSAnswerFragment.OnAnsweredQSurvey {

    private static final String SURVEY_ID = "id";
    /**
     * Stays -1 when no arguments were set, and that value is still used in the request URL.
     */
    private int id = -1;

    private DoQuickViewPagerAdapter mAdapter;
    private ViewPager mViewPager;
    private boolean isCanAnswered = false;
    /**
     * Marks that the adapter already received the parsed survey; onAttach uses it to pass on a
     * response that arrived while the fragment was not added.
     */
    boolean isDataSet = false;

    QQuestion question;
    private FirebaseAnalytics mFirebaseAnalytics;

    public DoQuickSurveyFragment() {
    }

    public static DoQuickSurveyFragment newInstance(int id) {
        DoQuickSurveyFragment fragment = new DoQuickSurveyFragment();
        Bundle args = new Bundle();
        args.putInt(SURVEY_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        setHasOptionsMenu(true);

        if (getArguments() != null) {
            id = getArguments().getInt(SURVEY_ID);
        }
        // Example: newInstance(42) stores 42 under the id key, so this requests the quick-survey
        // path ending in 42.
        getQSurveyRequest(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_do_quick_survey, container, false);
        setupTabs(view);
        CustomActionBar actionBar = new CustomActionBar(view, getActivity());
        actionBar.setTitle(getString(R.string.title_quickSurvey));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = MyApplication.getDefaultFirebaseAnalytics();
        }
        Utils.GATracker(mFirebaseAnalytics, FirebaseAnalytics.Param.SCREEN_NAME, "Quick - Index screen");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Only inside MainActivity: the first SurveyFragment found has its list adapter cleared,
        // and when the manager holds no fragments at all the home page is started.
        if (getActivity() instanceof MainActivity) {
            List<Fragment> fragments = getActivity().getSupportFragmentManager().getFragments();
            for (int i = 0; i < fragments.size(); i++) {
                if (fragments.get(i) instanceof SurveyFragment) {
                    ((SurveyFragment) fragments.get(i)).clearSurveyListAdapter();
                    break;
                }
            }

            if (fragments.size() == 0) {
                Utils.startHomePage(getActivity());
            }

        } else {
            return;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void setupTabs(View view) {
        // Tabs with viewpager
        TabLayout tabLayout = view.findViewById(R.id.tabs);
        mViewPager = view.findViewById(R.id.quick_survey_viewpager);
        // The adapter is built on the activity's fragment manager; its data arrives later through
        // setData.
        mAdapter = new DoQuickViewPagerAdapter(getActivity(), getActivity().getSupportFragmentManager());

        mViewPager.setAdapter(mAdapter);
        tabLayout.setupWithViewPager(mViewPager);

        // isCanAnswered is false until a response has been parsed, so a view created before that
        // starts on page 0.
        if (isCanAnswered) {
            mViewPager.setCurrentItem(1);
        }
    }

    private void getQSurveyRequest(int surveyId) {
        String url = "https://api.example/public/api/quick-survey/" + surveyId;
        Requestor.get(url, null, getContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                try {
                    JSONObject jsonData = response.getJSONObject("data");
                    question = Parser.parseQuickSurvey(jsonData);
                    // Page 1 is shown when the survey cannot be answered; otherwise the pager
                    // stays where it is.
                    isCanAnswered = question.isCanAnswer();

                    if (!isCanAnswered) {
                        mViewPager.setCurrentItem(1);
                    }

                    // Data reaches the adapter only while added; otherwise isDataSet stays false
                    // and onAttach delivers question later.
                    if (isAdded()) {
                        mAdapter.setData(question);
                        isDataSet = true;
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

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Needs both the adapter and a parsed survey, and is skipped once the callback has already
        // called setData.
        if (mAdapter != null && question != null && !isDataSet) {
            mAdapter.setData(question);
        }
    }

    @Override
    public void OnAnsweredQuickSurvey() {
        mViewPager.setCurrentItem(1);
        getQSurveyRequest(id);
    }
}
