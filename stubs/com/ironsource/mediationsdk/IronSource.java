// Stand-in for IronSource rewarded video: after init an ad is available; showing it opens, rewards and closes at once.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

public class IronSource {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static LevelPlayRewardedVideoListener listener;
    private static boolean available;

    /** The device's advertising id (see AdvertisingIdClient), or "" when none can be had. */
    public static String getAdvertiserId(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            return "";
        }
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener l) {
        listener = l;
    }

    /** Loads one ad; it is reported available on the main thread. */
    public static void init(Activity activity, String appKey) {
        // appKey is ignored and an ad is always available.
        MAIN.post(() -> {
            available = true;
            if (listener != null) listener.onAdAvailable(new AdInfo());
        });
    }

    public static boolean isRewardedVideoAvailable() {
        return available;
    }

    /** Plays the loaded ad: opened, no longer available, rewarded, closed, each on the main thread. */
    public static void showRewardedVideo() {
        LevelPlayRewardedVideoListener l = listener;
        if (l == null) return;
        AdInfo info = new AdInfo();
        if (!available) {
            MAIN.post(() -> l.onAdShowFailed(new IronSourceError(509, "Show Fail - No ads to show"), info));
            return;
        }
        available = false;
        // All four events post at once, with no ad shown.
        MAIN.post(() -> l.onAdOpened(info));
        MAIN.post(l::onAdUnavailable);
        MAIN.post(() -> l.onAdRewarded(new Placement("DefaultRewardedVideo", "Virtual Item", 1), info));
        MAIN.post(() -> l.onAdClosed(info));
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }
}
