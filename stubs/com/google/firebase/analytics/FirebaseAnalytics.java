// Stand-in for Firebase Analytics: events and the user id go to the log.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

/**
 * Events and the user id only reach the log here; Firebase Analytics sends them to Firebase.
 */
public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    public static final class Event {
        public static final String SIGN_UP = "sign_up";
    }

    public static final class Param {
        public static final String METHOD = "method";
        public static final String SCREEN_NAME = "screen_name";
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        Log.i(TAG, "event " + name + " " + params);
    }

    public void setUserId(String id) {
        Log.i(TAG, "user id " + id);
    }
}
