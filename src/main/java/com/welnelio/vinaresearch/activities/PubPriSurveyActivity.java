/*
 * Shows one kind of survey list (public, private, quick or info) loaded from the server, and opens
 * a chosen survey in a WebViewFragment placed over the list in the fragment_outer container.
 * onCreate picks the kind from intent extras or from a deep-link route, setupSurvey wires the
 * RecyclerView and its click handling, and getData fills the shared lstSurveys field, which the
 * adapter, the click handler and the saved state all read. Before a survey opens,
 * determineShowingAlertPopupWhenOpenSurvey may block it with a dialog that sends the user to
 * update their details instead. Each pushed fragment goes on the back stack, and popping it
 * reloads the list through getData.
 */
package com.welnelio.vinaresearch.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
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
import com.facebook.appevents.AppEventsLogger;
import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welnelio.vinaresearch.MyApplication;
import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.adapters.PubPriSurveyAdapter;
import com.welnelio.vinaresearch.events.OnTouchRecyclerItem;
import com.welnelio.vinaresearch.extras.LoadingSpinner;
import com.welnelio.vinaresearch.extras.Parser;
import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.fragments.ChangeInfoFragment;
import com.welnelio.vinaresearch.fragments.InviteIndexFragment;
import com.welnelio.vinaresearch.fragments.ReviewChangeInformation;
import com.welnelio.vinaresearch.fragments.WebViewFragment;
import com.welnelio.vinaresearch.logging.L;
import com.welnelio.vinaresearch.pojo.SurveyInformation;
import com.welnelio.vinaresearch.requestors.JsonRequestCallback;
import com.welnelio.vinaresearch.requestors.Requestor;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single screen for all survey kinds; the kind lives in surveyType and picks both the fallback
 * title and the endpoint getData calls.
 */
public class PubPriSurveyActivity extends AppCompatActivity {

    /**
     * Bundle key under which onSaveInstanceState stores lstSurveys and onCreate reads it back.
     */
    private final String PUB_PRI_SURVEY = "pub_pri_survey";

    RecyclerView mRecyclerView;
    LoadingSpinner loadingSpinner;
    CircularProgressView spinner;
    /**
     * Fetched lazily from getSupportFragmentManager the first time a web view or review fragment
     * is pushed, then reused by every later transaction.
     */
    FragmentManager fragmentManager;
    SwipeRefreshLayout refreshLayout;
    String actionBarTitle;
    TextView updateNotice;
    TextView inviteNotice;
    /**
     * Current list, indexed by the click position in setupSurvey, so it must hold the same items
     * in the same order as the adapter; each successful getData replaces it with a new list.
     */
    ArrayList<SurveyInformation> lstSurveys = new ArrayList<>();
    private PubPriSurveyAdapter pubPriSurveyAdapter;
    LinearLayout noSurveyView;
    TextView alertMessage;

    /**
     * Set from the intent extra of the same name; when true, onCreate hands off to
     * handlerDeepLinks instead of the normal title and listener setup.
     */
    private boolean isHandlerDeepLinks = false;
    private boolean isRedirect = false;

    /**
     * Defaults to private when the intent gives no kind; openDoSurvey may overwrite it, and
     * refresh, back and up all reload whatever value it holds then.
     */
    String surveyType = "private";
    /**
     * Raw link text from the deepLinksData extra, passed on to WebViewFragment or openDoSurvey.
     */
    private String deepLinksData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pub_pri_survey);
        Window window = this.getWindow();

        // Drawing the system bar backgrounds is what lets setStatusBarColor take effect, and
        // clearing translucent status keeps the color from being overlaid.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        window.setStatusBarColor(Utils.getColor(this, R.color.colorPrimaryDark));

        alertMessage = findViewById(R.id.alert_message);
        // Hidden at start; getData reveals it only when a loaded survey is no-phone-limited.
        alertMessage.setVisibility(View.GONE);

        updateNotice = findViewById(R.id.update_notice);
        inviteNotice = findViewById(R.id.invite_notice);
        spinner = findViewById(R.id.quick_spinner);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        refreshLayout = findViewById(R.id.swipeRefreshLayout);

        // A restored non-empty list lets setupSurvey fill the adapter directly and skip the
        // network load.
        if (savedInstanceState != null) {
            lstSurveys = savedInstanceState.getParcelableArrayList(PUB_PRI_SURVEY);
        }
        Intent intent = getIntent();
        isHandlerDeepLinks = getIntent().getBooleanExtra("isHandlerDeepLinks", false);
        isRedirect = getIntent().getBooleanExtra("isRedirect", false);
        // When Utils.isRequireUpdateInfo returns false the activity leaves for the home page and
        // returns before any title, list or listener is set up.
        if (!Utils.isRequireUpdateInfo()) {
            Utils.startHomePage(this);
            return;
        }

        // The deep-link path sets its own title and list; the refresh listener and both notice
        // click listeners are attached only on the else branch.
        if (isHandlerDeepLinks) {
            handlerDeepLinks(getIntent());
        } else {
            // A missing or empty extra keeps the private default.
            if (!TextUtils.isEmpty(intent.getStringExtra("surveyType"))) {
                surveyType = intent.getStringExtra("surveyType");
            }
            actionBarTitle = intent.getStringExtra("title");

            // Fallback titles from group_survey_header, where entries 0 to 3 line up with public,
            // private, quick and info; for example surveyType quick takes entry 2, and an unknown
            // kind leaves the title null.
            if (actionBarTitle == null || actionBarTitle.isEmpty()) {
                switch (surveyType) {
                    case "public":
                        actionBarTitle = getResources().getStringArray(R.array.group_survey_header)[0];
                        break;
                    case "private":
                        actionBarTitle = getResources().getStringArray(R.array.group_survey_header)[1];
                        break;
                    case "quick":
                        actionBarTitle = getResources().getStringArray(R.array.group_survey_header)[2];
                        break;
                    case "info":
                        actionBarTitle = getResources().getStringArray(R.array.group_survey_header)[3];
                        break;
                }
            }
            setTitle(actionBarTitle);
            setupSurvey(surveyType);

            // A swipe reloads the same kind; getData turns the refresh indicator off again in both
            // callbacks.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    getData(surveyType);
                }
            });

            updateNotice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Pushes ChangeInfoFragment over the list on the back stack, so onBackPressed
                    // later pops it and reloads.
                    FragmentTransaction tx = getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0,
                                    R.anim.slide_fade_out_right)
                            .addToBackStack(null);

                    tx.replace(R.id.fragment_outer, new ChangeInfoFragment());
                    tx.commit();
                }
            });
            // Same push pattern as the update notice, with InviteIndexFragment instead.
            inviteNotice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentTransaction tx = getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0,
                                    R.anim.slide_fade_out_right)
                            .addToBackStack(null);

                    tx.replace(R.id.fragment_outer, new InviteIndexFragment());
                    tx.commit();
                }
            });
        }
    }

    /**
     * Work For Deep Linking
     */

    private void handlerDeepLinks(Intent intent) {
        // A missing extra is mapped to empty text because a switch on a null String throws; empty
        // text matches no case, so nothing is set up.
        String type = intent.getStringExtra("handlerType");
        if (type == null) {
            type = "";
        }
        // The cases compare handlerType by exact string equality, so the extra must carry one of
        // these route texts as it stands; any other value leaves the screen without title or list.
        switch (type) {
            // Route for the suffixed rental-survey link: the private list is built underneath,
            // then the web view opens on the link data with no title.
            case "\\/public\\/survey\\/accept-rental-survey-[a-zA-Z,-]*\\/code\\/\\w+":
                deepLinksData = intent.getStringExtra("deepLinksData");
                setTitle(getString(R.string.title_private));
                setupSurvey("private");
                WebViewFragment fragment = WebViewFragment.newInstance(deepLinksData);
                // Lazy fetch of the shared fragmentManager, repeated in each case because any of
                // them may run first.
                if (fragmentManager == null) {
                    fragmentManager = getSupportFragmentManager();
                }
                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0,
                                R.anim.slide_fade_out_right)
                        .replace(R.id.fragment_outer, fragment)
                        .addToBackStack(null)
                        .commit();
                break;

            // Same handling as the suffixed route, for the rental-survey link without a suffix.
            case "\\/public\\/survey\\/accept-rental-survey\\/code\\/\\w+":
                deepLinksData = intent.getStringExtra("deepLinksData");
                setTitle(getString(R.string.title_private));
                setupSurvey("private");
                fragment = WebViewFragment.newInstance(deepLinksData);
                if (fragmentManager == null) {
                    fragmentManager = getSupportFragmentManager();
                }
                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0,
                                R.anim.slide_fade_out_right)
                        .replace(R.id.fragment_outer, fragment)
                        .addToBackStack(null)
                        .commit();
                break;

            // Profiling-survey route: builds the info list under the web view instead of the
            // private one.
            case "\\/public\\/survey\\/accept-rental-profiling-surveyon\\/\\w+":
                deepLinksData = intent.getStringExtra("deepLinksData");
                setTitle(getString(R.string.title_infoSurvey));
                setupSurvey("info");
                fragment = WebViewFragment.newInstance(deepLinksData);
                if (fragmentManager == null) {
                    fragmentManager = getSupportFragmentManager();
                }
                fragmentManager.beginTransaction()
                        .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0,
                                R.anim.slide_fade_out_right)
                        .replace(R.id.fragment_outer, fragment)
                        .addToBackStack(null)
                        .commit();
                break;

            // The do-survey route cannot know its kind or title yet, so openDoSurvey asks the
            // server first and sets up the screen in its callback.
            case "\\/public\\/survey\\/dosurvey\\/sid\\/\\w+":
                deepLinksData = intent.getStringExtra("deepLinksData");
                openDoSurvey(deepLinksData);
                break;
        }
    }

    private void handlerRedirect(Intent intent) {
        String type = intent.getStringExtra("handlerType");
        surveyType = type;
    }

    @Override
    public void onBackPressed() {
        // With a fragment on top, pop it and reload so changes made inside it show in the list;
        // with nothing to pop, go to the home page rather than just finishing.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            getData(surveyType);
        } else {
            Utils.startHomePage(this);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The toolbar up arrow follows the same rules as back; returning true marks the navigation
        // as handled.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            getData(surveyType);
        } else {
            Utils.startHomePage(this);
        }

        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records an app activation with the Facebook app events logger each time the screen comes
        // to the front.
        AppEventsLogger.activateApp(getApplication());
        if (actionBarTitle != null && getActionBar() != null) {
            getActionBar().setTitle(actionBarTitle);
            getActionBar().setHomeButtonEnabled(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
        // Keep the loaded surveys so they can be restored on recreation
        outState.putParcelableArrayList(PUB_PRI_SURVEY, lstSurveys);
    }

    /**
     * Builds a new adapter on each call and shows the list with the empty notice hidden; getData
     * decides the final visibility once data arrives.
     */
    private void setupSurvey(String surveyType) {
        mRecyclerView = findViewById(R.id.recycler_pub_pri_survey);
        noSurveyView = findViewById(R.id.no_survey_notice);

        mRecyclerView.setVisibility(View.VISIBLE);
        noSurveyView.setVisibility(View.GONE);
        pubPriSurveyAdapter = new PubPriSurveyAdapter(this);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setAdapter(pubPriSurveyAdapter);

        mRecyclerView.addOnItemTouchListener(new OnTouchRecyclerItem(getApplicationContext(),
                mRecyclerView, new OnTouchRecyclerItem.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // A negative position (no item under the touch) or an empty list is ignored;
                // otherwise the position indexes lstSurveys directly.
                if (position >= 0 && lstSurveys.size() > 0 && lstSurveys.get(position) != null) {
                    SurveyInformation surveySelected = lstSurveys.get(position);
                    // True means a blocking dialog is already showing, so the survey is not
                    // opened.
                    boolean status = determineShowingAlertPopupWhenOpenSurvey(surveySelected);
                    if (status) {
                        return;
                    } else {
                        setupWebViewFragment(position);
                    }
                }
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        // Loads from the network only when nothing was restored; a restored list goes straight to
        // the adapter and the refresh indicator is stopped.
        if (lstSurveys == null || lstSurveys.size() == 0) {
            getData(surveyType);
        } else {
            pubPriSurveyAdapter.setData(lstSurveys);
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * A null argument falls back to the activity's current kind; the kind then picks one of four
     * endpoints, and any other value leaves api null.
     */
    public void getData(String surveyType) {
        if (surveyType == null) {
            surveyType = this.surveyType;
        }
        String api = null;
        switch(surveyType) {
            case "public":
                api = "https://survey-app.example/public/api/public-survey";
                break;
            case "private":
                api = "https://survey-app.example/public/api/private-survey";
                break;
            case "quick":
                api = "https://survey-app.example/public/api/quick-survey";
                break;
            case "info":
                api = "https://survey-app.example/public/api/survey/info-survey";
        }

        // A new spinner is made per call and shown over the list until either callback calls
        // loaded.
        loadingSpinner = new LoadingSpinner(mRecyclerView, spinner);
        loadingSpinner.loading();
        MyApplication.checkGetRequest(getBaseContext(), api, new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject result) throws AssertionError {
                try {
                    // Replaces the shared list with the parsed data array and hands the same
                    // object to the adapter, so click positions keep matching rows.
                    lstSurveys = Parser.parseSurvey(result.getJSONArray("data"));
                    pubPriSurveyAdapter.setData(lstSurveys);
                    // flag lets only the first no-phone-limited survey raise a notice; for surveys
                    // flagged false, true, true, the notice is shown once, at index 1.
                    int flag = 0;
                    // A missing preference counts as an initial user, which picks the initial-info
                    // notice over the update-phone notice.
                    Boolean isInitialUser = MyApplication.readFromPreferences("isInitialUser", true);

                    for (int i = 0; i < lstSurveys.size(); i++) {
                        if (lstSurveys.get(i).getNoPhoneLimited() && flag == 0) {
                            if (isInitialUser) {
                                showNoticeInitialInfo();
                            } else {
                                showNoticeUpdatePhone();
                            }
                            flag = 1;
                        }
                    }
                    // Show the empty notice when there are no surveys
                    if (lstSurveys.size() == 0) {
                        mRecyclerView.setVisibility(View.GONE);
                        noSurveyView.setVisibility(View.VISIBLE);
                    } else {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        noSurveyView.setVisibility(View.GONE);
                    }
                } catch (JSONException e) {
                    // A malformed response is logged and reported to Crashlytics; the adapter may
                    // already hold the new list if parsing failed only later.
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                // Runs after both a good parse and a JSON failure, so the spinner and refresh
                // indicator always stop.
                loadingSpinner.loaded();
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onError(VolleyError error) {
                // On a network error the previous list stays in place; only the loading indicators
                // are cleared.
                loadingSpinner.loaded();
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Turns the banner into an orange notice whose tap pushes ReviewChangeInformation onto the
     * back stack.
     */
    private void showNoticeUpdatePhone() {
        String title = getString(R.string.message_survey_no_phone_limited);
        alertMessage.setVisibility(View.VISIBLE);
        alertMessage.setText(title);
        alertMessage.setTextColor(getResources().getColor(R.color.color_white));
        alertMessage.setBackgroundColor(getResources().getColor(R.color.color_orange));
        alertMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction tx = getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0,
                                R.anim.slide_fade_out_right)
                        .addToBackStack(null);

                tx.replace(R.id.fragment_outer, new ReviewChangeInformation());
                tx.commit();
            }
        });
    }

    /**
     * Tapping this notice starts FirstSurveyActivity and finishes this one, so back does not
     * return here.
     */
    private void showNoticeInitialInfo() {
        String title = getString(R.string.message_survey_initial_limited);
        alertMessage.setVisibility(View.VISIBLE);
        alertMessage.setText(title);
        alertMessage.setTextColor(getResources().getColor(R.color.color_white));
        alertMessage.setBackgroundColor(getResources().getColor(R.color.color_orange));
        alertMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mainIntent = new Intent(PubPriSurveyActivity.this.getBaseContext(), FirstSurveyActivity.class);
                startActivity(mainIntent);
                finish();
            }
        });
    }

    /**
     * Returns true when the survey is no-phone-limited or phone-required and a dialog was shown;
     * the result is returned at once, before the user answers, and the caller then skips opening
     * the survey.
     */
    public boolean determineShowingAlertPopupWhenOpenSurvey(final SurveyInformation survey) {
        boolean status = false;

        Boolean isInitialUser = MyApplication.readFromPreferences("isInitialUser", true);

        if (survey.getNoPhoneLimited() || survey.getPhoneRequired()) {
            status = true;
            // Initial users are sent to FirstSurveyActivity; others get the review fragment pushed
            // here.
            if (isInitialUser) {
                String message = getString(R.string.message_survey_initial_limited_alert);
                new MaterialDialog.Builder(this)
                        .title(R.string.message_notices_title)
                        .iconRes(R.mipmap.ic_launcher)
                        .maxIconSizeRes(R.dimen.md_icon_popup_max_size)
                        .content(message)
                        .positiveText(R.string.title_update)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Leaves for FirstSurveyActivity and finishes this activity before
                                // dismissing the dialog.
                                Intent mainIntent = new Intent(PubPriSurveyActivity.this.getBaseContext(), FirstSurveyActivity.class);
                                startActivity(mainIntent);
                                finish();
                                dialog.dismiss();
                            }
                        })
                        .negativeText(R.string.title_cancel)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            } else {
                String title = getString(R.string.message_survey_no_phone_limited_alert);
                // Created before the dialog is shown, but committed only if the user picks update.
                final Fragment fragment = new ReviewChangeInformation();

                new MaterialDialog.Builder(this)
                        .title(R.string.message_notices_title)
                        .iconRes(R.mipmap.ic_launcher)
                        .maxIconSizeRes(R.dimen.md_icon_popup_max_size)
                        .content(title)
                        .positiveText(R.string.title_update)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Same lazy fetch of the shared fragmentManager as the other push
                                // sites.
                                if (fragmentManager == null)
                                    fragmentManager = getSupportFragmentManager();

                                FragmentTransaction tx = fragmentManager.beginTransaction()
                                        .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0,
                                                R.anim.slide_fade_out_right)
                                        .addToBackStack(null);

                                tx.replace(R.id.fragment_outer, fragment);
                                tx.commit();
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        })
                        .negativeText(R.string.title_cancel)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                            }
                        })
                        .show();
            }
        }
        return status;
    }

    /**
     * Builds the web view from the clicked survey: its relative URL is appended to the server
     * host, and its title is passed along for display.
     */
    private void setupWebViewFragment(int index) {
        SurveyInformation surveySelected = lstSurveys.get(index);
        String title = surveySelected.getSurveyTitle();
        String url = "https://survey-app.example" + surveySelected.getUrl();
        WebViewFragment fragment = WebViewFragment.newInstance(url, title);
        if (fragmentManager == null)
            fragmentManager = getSupportFragmentManager();

        fragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0,
                        R.anim.slide_fade_out_right)
                .replace(R.id.fragment_outer, fragment)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Takes the last path segment of the link and drops everything from its first dot; for example
     * a link ending in sid/123.html gives segment 123.html and survey ID 123.
     */
    private void openDoSurvey(String data) {
        String[] segments = data.split("/");
        String surveyID = segments[segments.length - 1];
        segments = surveyID.split("\\.");
        surveyID = segments[0];
        String api = "https://survey-app.example/public/api/survey/get-survey-info?surveyID=" + surveyID;
        Requestor.get(api, null, getBaseContext(), new JsonRequestCallback() {
            @Override
            public void onSuccess(final JSONObject response) {
                try {
                    // A missing error field counts as no error.
                    boolean error = (Utils.contains(response, "error")) ? response.optBoolean("error") : false;
                    String title = "";
                    if (error) {
                        // Without a message field, the toast shows the title, which is still unset
                        // at this point.
                        String message = (Utils.contains(response, "message")) ? response.optString("message") : title;
                        L.t(PubPriSurveyActivity.this, message);
                        // Any error reported by the server sends the user to the home page.
                        Utils.startHomePage(PubPriSurveyActivity.this);
                    } else {
                        title = Utils.contains(response, "surveyTitle") ? response.getString("surveyTitle") : title;
                        // IsPublic arrives as text and is parsed: 1 gives public, 0 or a missing
                        // field gives private, and any other number keeps the earlier kind and
                        // title; non-numeric text throws and is caught below.
                        int isPublic = (Utils.contains(response, "IsPublic")) ? Integer.parseInt(response.getString("IsPublic")) : 0;
                        switch (isPublic) {
                            case 1:
                                surveyType = "public";
                                actionBarTitle = getString(R.string.title_public);
                                break;
                            case 0:
                                surveyType = "private";
                                actionBarTitle = getString(R.string.title_private);
                                break;
                        }
                        setTitle(actionBarTitle);
                        // The list is built only now, after the server has decided its kind.
                        setupSurvey(surveyType);

                        // The web view opens on the original link text rather than on a URL
                        // rebuilt from the survey ID.
                        WebViewFragment fragment = WebViewFragment.newInstance(data, title);
                        if (fragmentManager == null) {
                            fragmentManager = getSupportFragmentManager();
                        }
                        fragmentManager.beginTransaction()
                                .setCustomAnimations(R.anim.slide_fade_in_right, 0, 0,
                                        R.anim.slide_fade_out_right)
                                .replace(R.id.fragment_outer, fragment)
                                .addToBackStack(null)
                                .commit();
                    }
                } catch (Exception e) {
                    // Any failure while reading the response, including a bad IsPublic value, is
                    // reported and sends the user to the home page.
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Utils.startHomePage(PubPriSurveyActivity.this);
                }
            }

            @Override
            public void onError(VolleyError error) {
                // A network failure also sends the user home, since without the survey info the
                // screen has no kind or title.
                Utils.startHomePage(PubPriSurveyActivity.this);
            }
        });
    }
}
