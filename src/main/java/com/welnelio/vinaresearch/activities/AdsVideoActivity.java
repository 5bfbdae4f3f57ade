/*
 * Plays a rewarded video through the IronSource SDK and, once a rewarded video is closed, asks the
 * server for the points earned and opens the reward screen. onCreate wires the buttons, then a
 * background task reads the advertiser ID and hands off to initIronSource, which registers the
 * listener and starts the SDK. Availability callbacks toggle the buttons and, while the static
 * onVideoStage flag is true, start the video automatically. The flag is set on resume and cleared
 * on back, reward and close. A reward's placement is held in mPlacement until the close callback
 * turns it into a point request through getAdsVideoPoint.
 */
package com.welnelio.vinaresearch.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ironsource.adapters.supersonicads.SupersonicConfig;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.welnelio.vinaresearch.MyApplication;
import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.requestors.JsonRequestCallback;
import com.welnelio.vinaresearch.requestors.Requestor;

import org.json.JSONException;
import org.json.JSONObject;

public class AdsVideoActivity extends AppCompatActivity{

    /**
     * These views are held statically, so they are shared by all instances and point to the views
     * found by the most recent onCreate.
     */
    private static ImageButton btnVideoReward;
    private static ImageButton btnClose;
    private static Button btnPlayReward;
    /**
     * Gates automatic playback in handleVideoButtonState. onResume sets it true; onBackPressed,
     * onRewardedVideoAdEnded, onRewardedVideoAdClosed and onRewardedVideoAdShowFailed set it
     * false.
     */
    private static boolean onVideoStage = true;
    private final String TAG = "Video Activity";
    private final String APP_KEY = "YOUR_IRONSOURCE_APP_KEY";
    private final String FALLBACK_USER_ID = "userId"; // You can replace this with any unique identifier if needed.

    // Placement of the last reward, handled once the ad is closed
    private Placement mPlacement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads_video);

        // The views must be looked up before the init task starts, because availability callbacks
        // reach handleVideoButtonState, which dereferences btnVideoReward and btnPlayReward.
        setCloseBtn();
        initUIElements();
        startIronSourceInitTask();
    }

    private void setCloseBtn() {
        btnClose = findViewById(R.id.btnClose);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * The advertiser ID lookup runs in doInBackground off the main thread. onPostExecute runs on
     * the main thread and continues with initIronSource.
     */
    private void startIronSourceInitTask() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void[] params) {
                return IronSource.getAdvertiserId(AdsVideoActivity.this);
            }

            @Override
            protected void onPostExecute(String advertisingId) {
                String userId = advertisingId;
                // TextUtils.isEmpty is true for both null and "", so either result falls back to
                // FALLBACK_USER_ID.
                if (TextUtils.isEmpty(advertisingId)) {
                    Log.d(TAG, "Using FALLBACK_USER_ID for init task");
                    userId = FALLBACK_USER_ID;
                }
                Log.d(TAG, "Using APP_KEY for init task");
                Log.d(TAG, "advertisingId: " + userId);
                initIronSource(APP_KEY, userId);
            }

        }.execute();
    }

    /** Sets the rewarded video listener, initializes IronSource with the app key
     * and updates the buttons to the current availability of a video.
     */
    private void initIronSource(String appKey, String userId) {
        // Be sure to set the listeners before calling IronSource init.
        SupersonicConfig.getConfigObj().setClientSideCallbacks(true);

        // Each LevelPlay callback forwards to a matching public method of this activity, so the
        // flag and placement handling live in those methods.
        IronSource.setLevelPlayRewardedVideoListener(new LevelPlayRewardedVideoListener() {

            @Override
            public void onAdAvailable(AdInfo adInfo) {
                onRewardedVideoAvailabilityChanged(true);
            }

            @Override
            public void onAdUnavailable() {
                onRewardedVideoAvailabilityChanged(false);

            }

            @Override
            public void onAdOpened(AdInfo adInfo) {
                onRewardedVideoAdOpened();
            }

            @Override
            public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
            }

            @Override
            public void onAdClicked(Placement placement, AdInfo adInfo) {
                onRewardedVideoAdClicked(placement);
            }

            @Override
            public void onAdRewarded(Placement placement, AdInfo adInfo) {
                // The ended step runs first, which clears onVideoStage before the placement is
                // stored for the close callback.
                onRewardedVideoAdEnded();
                onRewardedVideoAdRewarded(placement);
            }

            @Override
            public void onAdClosed(AdInfo adInfo) {
                onRewardedVideoAdClosed();
            }
        });

        IronSource.init(this, appKey);

        // IntegrationHelper - validates the integration (optional)
        IntegrationHelper.validateIntegration(this);

        // Set buttons state
        updateButtonsState();
    }

    private void updateButtonsState() {
        // Reads the SDK's current availability right after init, so the buttons reflect it before
        // any availability callback arrives.
        handleVideoButtonState(IronSource.isRewardedVideoAvailable());
    }

    private void initUIElements() {
        btnVideoReward = findViewById(R.id.btnPlayVideo);
        btnPlayReward = findViewById(R.id.btnPlayVideoText);

        btnVideoReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When no video is available, the click does nothing.
                if (IronSource.isRewardedVideoAvailable()) {
                    IronSource.showRewardedVideo();
                }
            }
        });

        btnPlayReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text button delegates to the image button, so both go through the same
                // availability check.
                btnVideoReward.performClick();
            }
        });
    }

    /**
     * SDK callbacks can call this off the main thread, so the view changes are posted with
     * runOnUiThread. The label is chosen first on the caller's thread. With enabled=true and
     * onVideoStage true, the buttons are enabled, made fully opaque and clicked, which starts the
     * video. With enabled=false, the image button is disabled and the text becomes the please-wait
     * string; alpha is left as it was.
     */
    public void handleVideoButtonState(final boolean enabled) {
        final String message = enabled ?  getString(R.string.title_play) : getString(R.string.title_please_wait);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                btnVideoReward.setEnabled(enabled);
                btnPlayReward.setText(message);
                // Auto-play happens only while the user is still on this stage. After back, reward
                // or close the flag is false, so a video becoming available again does not replay.
                if (enabled && onVideoStage){
                    btnVideoReward.setAlpha(1f);
                    btnPlayReward.setAlpha(1f);
                    btnVideoReward.performClick();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The flag is cleared before finishing so that a late availability callback does not start
        // a video.
        onVideoStage = false;
        Log.d(TAG, "Back to the previous Video Activity: " + onVideoStage);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores auto-play when the screen returns and forwards the lifecycle event to the SDK.
        onVideoStage = true;
        Log.d(TAG, "Resume to the previous Video Activity: " + onVideoStage);
        IronSource.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards the pause lifecycle event to the SDK.
        IronSource.onPause(this);
    }

    /** The Rewarded Video ad view has opened. */
    public void onRewardedVideoAdOpened() {
        Log.d(TAG, "onRewardedVideoAdOpened");
    }

    /** The Rewarded Video ad view was closed; shows the reward if one was earned. */
    public void onRewardedVideoAdClosed() {
        Log.d(TAG, "onRewardedVideoAdClosed");
        // If no reward was earned, the only effect is clearing the flag. Clearing mPlacement after
        // use keeps a later close from requesting points a second time.
        if (mPlacement != null) {
            showRewardDialog(mPlacement);
            mPlacement = null;
        }
        onVideoStage = false;
    }

    /** Availability of a rewarded video changed; updates the buttons. */
    public void onRewardedVideoAvailabilityChanged(boolean available) {
        Log.d(TAG, "onRewardedVideoAvailabilityChanged " + available);
        handleVideoButtonState(available);
    }

    /** Called when a video has been rewarded, before the reward is stored. */
    public void onRewardedVideoAdEnded() {
        Log.d(TAG, "onRewardedVideoAdEnded");
        onVideoStage = false;
    }

    /** The user completed to watch the video, and should be rewarded.
     * The placement parameter will include the reward data.
     * */
    public void onRewardedVideoAdRewarded(Placement placement) {
        Log.d(TAG, "onRewardedVideoAdRewarded " + placement);
        // The placement is kept until the ad closes, where onRewardedVideoAdClosed consumes it.
        mPlacement = placement;
        mPlacement.getRewardName();
        mPlacement.getRewardAmount();
    }

    /**  An error occurred during the video playback */
    public void onRewardedVideoAdShowFailed(IronSourceError error) {
        Log.d(TAG, "onRewardedVideoAdShowFailed " + error);
        onVideoStage = false;
    }

    // Called after a video has been clicked.
    public void onRewardedVideoAdClicked(Placement placement) {
    }

    /**
     * First resets the "check-available-view" preference to an empty JSON object, then posts the
     * request without parameters. On a response with error 0, it reads data.point and
     * data.nextTimezone.begin and starts AdsVideoRewardActivity with them as the extras "point"
     * and "beginNextTimeZone". It is static, so it relies only on the passed context.
     */
    public static void getAdsVideoPoint(final Context context) {
        //SAVING DATA
        MyApplication.saveToPreferences("check-available-view", new JSONObject());
        //GET LIST
        Requestor.post("https://survey-app.example/public/api/ads-video/get-ads-video-point", null, context, new JsonRequestCallback() {

            @Override
            public void onSuccess(JSONObject response) {
                // Starts at 1, so a response without an "error" key, or one whose value cannot be
                // read as an int, skips the success branch.
                int error = 1;

                //CHECK ERROR
                if (Utils.contains(response, "error")) {
                    try {
                        error = response.getInt("error");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }

                //SUCCESS
                if (error == 0) {
                    //GET DATA
                    JSONObject data = null;

                    try {
                        // If "data" is missing, data stays null. The outer try around the next
                        // step catches any exception from there and records it to Crashlytics.
                        data = response.getJSONObject("data");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                    //START THANKS ADS VIDEO
                    try {
                        if (Utils.contains(data, "point")) {
                            try {
                                int point = data.getInt("point");
                                // The raw "begin" string is passed as is; the reward screen shows
                                // only its first five characters.
                                String beginNextTimeZone = data.getJSONObject("nextTimezone").getString("begin");
                                Intent contextRewardIntent = new Intent(context, AdsVideoRewardActivity.class);
                                contextRewardIntent.putExtra("point",point);
                                contextRewardIntent.putExtra("beginNextTimeZone",beginNextTimeZone);
                                context.startActivity(contextRewardIntent);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                FirebaseCrashlytics.getInstance().recordException(e);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }


                }
            }

            @Override
            public void onError(VolleyError error) {

            }
        });

    }

    public void showRewardDialog(Placement placement) {
        // The activity and its task are finished first; the same instance is then used as the
        // context for the point request and the reward screen start.
        finishAndRemoveTask();
        getAdsVideoPoint(this);
    }

}
