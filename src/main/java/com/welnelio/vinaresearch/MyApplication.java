/*
 * Application subclass that holds process-wide static state and helpers used across the app.
 * Preference reads and writes go through CryptoManager, which picks the store for each key. A
 * family of cached GET wrappers around Requestor saves each JSON response under a preference key
 * and, on the next call, returns the stored copy instead of calling the server while a freshness
 * test passes. Responses from the user endpoints are also split into separate boolean flags, which
 * trackingAppsFlyer later reads and resets. onCreate must run before the static helpers, because
 * it sets mInstance and mAppContext, which those helpers read.
 */
package com.welnelio.vinaresearch;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.welnelio.vinaresearch.extras.CryptoManager;
import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.requestors.JsonRequestCallback;
import com.welnelio.vinaresearch.requestors.Requestor;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static helpers and static state, apart from onCreate; the single instance is captured
 * in onCreate.
 */
public class MyApplication extends Application {

    public static final String DB_NAME = "vinaresearch";
    public static final int DB_VERSION = 9;
    /**
     * Permission flags are plain static booleans, so they are false again each time the process
     * starts; nothing in this class sets them.
     */
    public static boolean grantedReadStoragePermission = false;
    public static boolean grantedWriteStoragePermission = false;
    public static boolean grantedCameraPermission = false;
    public static boolean grantedPushNotificationPermission = false;
    /**
     * Base URL prepended to every endpoint path built in this class.
     */
    public static final String DOMAIN_NAME_HTTPS = "https://survey-app.example";
    /**
     * Both remain null until onCreate runs, so any static helper called earlier sees null.
     */
    private static MyApplication mInstance;
    private static Context mAppContext;
    private static FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Lazily creates the analytics instance on first use; synchronized so concurrent first calls
     * create only one. It relies on getInstance, so it must not be called before onCreate.
     */
    synchronized public static FirebaseAnalytics getDefaultFirebaseAnalytics() {
        if (mFirebaseAnalytics == null) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(getInstance());
        }
        return mFirebaseAnalytics;
    }
    public static MyApplication getInstance() {
        return mInstance;
    }
    public static Context getAppContext() { return mAppContext; }

    /**
     * Instance method that writes a static field, so every caller of getAppContext sees the last
     * value set; onCreate passes the application context.
     */
    public void setAppContext(Context mAppContext) { MyApplication.mAppContext = mAppContext; }

    /**
     * CryptoManager chooses which SharedPreferences store a key lives in, so a key must be read
     * back through readFromPreferences to reach the same store. apply() updates memory at once and
     * writes to disk in the background.
     */
    public static void saveToPreferences(String prefKey, String inputValue) {
        CryptoManager.getSharedPreferencesForKey(prefKey).edit()
                .putString(prefKey, inputValue).apply();
    }

    public static void saveToPreferences(String prefKey, int inputValue) {
        CryptoManager.getSharedPreferencesForKey(prefKey).edit()
                .putInt(prefKey, inputValue).apply();
    }

    public static void saveToPreferences(String prefKey, boolean inputValue) {
        CryptoManager.getSharedPreferencesForKey(prefKey).edit()
                .putBoolean(prefKey, inputValue).apply();
    }

    /**
     * A JSON object is stored as its string form; the JSONObject overload of readFromPreferences
     * parses it back.
     */
    public static void saveToPreferences(String prefKey, JSONObject inputValue) {
        CryptoManager.getSharedPreferencesForKey(prefKey).edit()
                .putString(prefKey, inputValue.toString()).apply();
    }

    /**
     * The type of the default value selects the overload, so it must match the type the key was
     * saved with; SharedPreferences throws ClassCastException on a type mismatch.
     */
    public static String readFromPreferences(String prefKey, String defValue) {
        return CryptoManager.getSharedPreferencesForKey(prefKey)
                .getString(prefKey, defValue);
    }

    public static boolean readFromPreferences(String prefKey, boolean defValue) {
        return CryptoManager.getSharedPreferencesForKey(prefKey)
                .getBoolean(prefKey, defValue);
    }

    public static int readFromPreferences(String prefKey, int defValue) {
        return CryptoManager.getSharedPreferencesForKey(prefKey)
                .getInt(prefKey, defValue);
    }

    /**
     * A missing key reads as "{}", so the caller gets an empty JSONObject, not defValue; defValue
     * is returned only when the stored text fails to parse. The cache helpers below depend on this
     * and test for emptiness with Utils.isJsonNotEmpty.
     */
    public static JSONObject readFromPreferences(String prefKey, JSONObject defValue) {
        String rawValue = CryptoManager
                .getSharedPreferencesForKey(prefKey)
                .getString(prefKey, "{}");
        try {
            return new JSONObject(rawValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return defValue;
    }

    /**
     * Clears the default preferences and both CryptoManager stores. It needs getAppContext, so it
     * only works after onCreate, and it returns true in every case.
     */
    public static boolean clearFromPreferences() {
        SharedPreferences.Editor defaultEdit = PreferenceManager
            .getDefaultSharedPreferences(getAppContext()).edit();
        defaultEdit.clear().apply();
        CryptoManager.getSecretSharedPreferences().edit().clear().apply();
        CryptoManager.getUnsecretSharedPreferences().edit().clear().apply();
        return true;
    }

    /**
     * Moves the Token value from the default preferences into the CryptoManager store. Everything
     * is cleared first and Token is written back afterwards; doing it the other way round would
     * wipe the new copy. All other stored values are lost. When no token is stored, nothing
     * changes.
     */
    public static void encryptSharePreferences() {
        Context context = getAppContext();
        String token = PreferenceManager
            .getDefaultSharedPreferences(context)
            .getString("Token", "");
        if (!token.isEmpty()) {
            clearFromPreferences();
            saveToPreferences("Token", token);
        }
    }

    /**
     * On the initial launch (as Utils decides), removes the registration flags, including the two
     * that sendRegistrationToServer writes, so that registration state is built again from
     * scratch.
     */
    public static void resetNeededCheckingAttr() {
        if (Utils.isTheInitialLaunch()) {
            SharedPreferences unsecretKV = CryptoManager.getUnsecretSharedPreferences();
            unsecretKV.edit().remove("registrationComplete").apply();
            unsecretKV.edit().remove("sentTokenToServer").apply();
            unsecretKV.edit().remove("id").apply();
        }
    }

    /**
     * Answers from the cache only when the cached finish-register response has requestInfo set to
     * false. For example, a cache of {"requestInfo":false} is returned at once, while
     * {"requestInfo":true} goes to the server. An empty cache makes getBoolean throw; the
     * exception is caught and the request goes to the network.
     */
    public static void finishRegisterStatic(final Context context
            , final JsonRequestCallback callback) {
        /* Check finish register information */
        JSONObject cachedResponse = readFromPreferences(
                "check-finish-register", new JSONObject());
        try {
            boolean requestInfo = cachedResponse.getBoolean("requestInfo");
            // The cached requestInfo value is copied into its own flag before the decision, so the
            // flag stays in step with the cache even on a cache hit.
            saveToPreferences("requestInfo", requestInfo);
            if (!requestInfo) {
                callback.onSuccess(cachedResponse);
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String urlReq = DOMAIN_NAME_HTTPS + "/public/api/user/finish-register";
        // On success, each flag present in the response is stored, the whole response is cached,
        // and then the caller is notified. A flag with a bad type stops the remaining flag
        // updates, but the response is still cached and delivered.
        Requestor.get(urlReq, null, context, new JsonRequestCallback() {
            @Override
            public void onError(VolleyError error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(JSONObject response) {

                try {
                    // Values stored before this response
                    boolean oldIsHavePhoneNumber =
                            MyApplication.readFromPreferences("isHavePhoneNumber", false);

                    boolean oldIsLightUser =
                            MyApplication.readFromPreferences("isLightUser", false);

                    boolean oldIsOKUser =
                            MyApplication.readFromPreferences("isOKUser", false);

                    boolean oldIsInitialUser =
                            MyApplication.readFromPreferences("isInitialUser", false);
                    boolean oldIsHavePassword =
                            MyApplication.readFromPreferences("isHavePassword", false);
                    boolean oldRequestInfo =
                            MyApplication.readFromPreferences("requestInfo", false);

                    // Starts from the stored value, so a response without isOKUser keeps the old
                    // status for the transition check below.
                    boolean isOKUserNew = oldIsOKUser;

                    if (Utils.contains(response, "isOKUser")) {
                        isOKUserNew = response.getBoolean("isOKUser");
                        // Set if is OK user to save
                        saveToPreferences("isOKUser", isOKUserNew);
                    }

                    // isLightUser is read before it is overwritten below, so this tests the old
                    // value. Example: stored isLightUser true and response isOKUser true sets
                    // profile_registration_done, which trackingAppsFlyer later reads and clears.
                    if (oldIsLightUser && isOKUserNew) {
                        // save new status about finishing profile registration for using trackingAppsFlyer
                        saveToPreferences("profile_registration_done", true);

                    }

                    // Set if is Light user to save
                    if (Utils.contains(response, "isLightUser")) {
                        saveToPreferences("isLightUser", response
                            .getBoolean("isLightUser"));
                    }

                    // Set if is Phone Number to save
                    if (Utils.contains(response, "isHavePhoneNumber")) {
                        saveToPreferences("isHavePhoneNumber", response
                            .getBoolean("isHavePhoneNumber"));
                    }

                    // Set if is Initial user to save
                    if (Utils.contains(response, "isInitialUser")) {
                        saveToPreferences("isInitialUser", response
                            .getBoolean("isInitialUser"));
                    }

                    // Set if is have password yet or not
                    if (Utils.contains(response, "isHavePassword")) {
                        saveToPreferences("isHavePassword", response
                            .getBoolean("isHavePassword"));
                    }

                    // Set if need to request info for api
                    if (Utils.contains(response, "requestInfo")) {
                        saveToPreferences("requestInfo", response
                            .getBoolean("requestInfo"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Saved outside the try, so even a response with a malformed flag becomes the
                // cache that the next call checks for requestInfo.
                saveToPreferences("check-finish-register", response);
                callback.onSuccess(response);
            }
        });
    }

    /**
     * Reuses the cached response only while today is strictly before the cached DateReqUpdateInfo
     * day. A cached date one day ahead returns the cache; a date equal to today, or in the past,
     * fetches again.
     */
    public static void checkDateRequireUpdateInfoStatic(final Context context, final JsonRequestCallback callback) {
        /* Check date request for update information */
        JSONObject cachedResponse = readFromPreferences(
                "check-require-update-info", new JSONObject());
        if (Utils.isJsonNotEmpty(cachedResponse)) {
            String cachedDate;
            String todayStr;
            boolean cachedDateAhead = false;
            try {
                cachedDate = cachedResponse.getString("DateReqUpdateInfo");
            } catch (JSONException e) {
                e.printStackTrace();
                cachedDate = "";
            }
            // Get current date
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            DateFormat.getDateInstance();
            todayStr = dateFormat.format(new Date());
            // A missing or empty cached date skips the comparison, so cachedDateAhead stays false
            // and the request goes to the server; a ParseException has the same effect.
            if (!cachedDate.isEmpty()) {
                try {
                    // Compare cache date to current date
                    cachedDateAhead = Objects.requireNonNull(dateFormat.parse(todayStr)).getTime()
                        < Objects.requireNonNull(dateFormat.parse(cachedDate)).getTime();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // True while the cached date is still in the future; the cache is then reused.
            if (cachedDateAhead) {
                callback.onSuccess(cachedResponse);
                return;
            }
        }
        String urlReq = DOMAIN_NAME_HTTPS + "/public/api/user/check-is-require-update-info";
        Requestor.get(urlReq, null, context, new JsonRequestCallback() {
            @Override
            public void onError(VolleyError error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(JSONObject response) {
                // Passes the new date to Utils. A failure is recorded in Crashlytics, but the
                // response is still cached and delivered.
                if (Utils.contains(response, "DateReqUpdateInfo")) {
                    try {
                        Utils.setDateUpdateInfo(response.getString("DateReqUpdateInfo"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
                saveToPreferences("check-require-update-info", response);
                callback.onSuccess(response);
            }
        });
    }

    /**
     * Uses the cache only when data.availableToWatch is false and the viewing window, which ends
     * at requestDate joined with currentTimezone.end, has not passed. Any missing field throws
     * JSONException, and the request goes to the network.
     */
    public static void checkAvailableVideoStatic(final Context context, final JsonRequestCallback callback) {
        JSONObject cachedResponse = readFromPreferences(
                "check-available-view", new JSONObject());
        if (Utils.isJsonNotEmpty(cachedResponse)) {
            try {
                JSONObject dataAttr = cachedResponse.getJSONObject("data");
                String requestDateStr = dataAttr.getString("requestDate");
                JSONObject currentTimezone = dataAttr.getJSONObject("currentTimezone");
                // When the cache says a video is available, the throw jumps to the catch below so
                // the server is always asked again.
                if (dataAttr.getBoolean("availableToWatch")) {
                    throw new JSONException("Need to check again for make sure when user using " +
                            "the multiple devices");
                }
                long rangeTimeTotal = dataAttr.getLong("rangeTimeTotal");
                // Treated as expired unless the comparison below succeeds
                boolean dateExpired = true;
                // Get current date
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                DateFormat.getDateInstance();
                String todayStr = dateFormat.format(new Date());
                String endTimeStr = currentTimezone.getString("end");
                // The date part and the end time are joined with a space so the result fits the
                // "yyyy-MM-dd HH:mm:ss" pattern; any other shape throws ParseException.
                String endDateStr = requestDateStr + " " +  endTimeStr;
                try {
                    long nowMillis = Objects.requireNonNull(dateFormat.parse(todayStr)).getTime();
                    long endMillis = Objects.requireNonNull(dateFormat.parse(endDateStr)).getTime();
                    // Compare requestDate attr to today
                    dateExpired = Objects.requireNonNull(dateFormat.parse(todayStr))
                            .after(dateFormat.parse(endDateStr));
                    long remaining = endMillis - nowMillis;
                    // Both millisecond values are cut to whole seconds before the division.
                    // Example: remaining 1,800,000 ms and rangeTimeTotal 3,600,000 ms give
                    // 1800/3600 = 0.5, so percent is 100 − 50 = 50.
                    double percentDone = ((double) (remaining / 1000))
                            / ((double) (rangeTimeTotal / 1000));
                    int percent = 100 - (int) (percentDone * 100);
                    dataAttr.put("remaining", remaining);
                    dataAttr.put("percent", percent);
                    // The computed remaining and percent are added only to the object that is
                    // delivered; they are not written back to preferences.
                    cachedResponse.put("data", dataAttr);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // Checked after the progress values are computed, so an expired window skips the
                // cache and goes to the network.
                if (dateExpired) {
                    throw new JSONException("The session expired. Fetch the new one!");
                }
                callback.onSuccess(cachedResponse);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String urlReq = DOMAIN_NAME_HTTPS + "/public/api/ads-video/check-available-view";
        Requestor.get(urlReq, null, context, new JsonRequestCallback() {
            @Override
            public void onError(VolleyError error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(JSONObject response) {
                // The raw server response is cached without remaining or percent; those are added
                // only when the cache is later reused.
                saveToPreferences("check-available-view", response);
                callback.onSuccess(response);
            }
        });
    }

    /**
     * ttl is in milliseconds, and any negative value forces a network call. The cache is fresh
     * while the time now minus requestTimeStamp is at most ttl. Example with ttl 2000: a timestamp
     * 1 s old gives a difference of 1000 and returns the cache; one 3 s old fetches again.
     * Timestamps have whole-second precision.
     */
    public static void getMeApiInfoWithTTL(final Context context, long ttl, final JsonRequestCallback callback) {
        boolean hasTTL = ttl > -1;
        JSONObject cachedResponse = readFromPreferences(
                "check-me-info", new JSONObject());
        try {
            if (!hasTTL) {
                // Throwing JSONException is used to jump past the cache check straight to the
                // network request.
                throw new JSONException("Is not the request for checking TTL!");
            }
            if (Utils.isJsonNotEmpty(cachedResponse)) {
                String cachedDate = "";
                try {
                    cachedDate = cachedResponse.getString("requestTimeStamp");
                } catch (JSONException e) {
                    throw new JSONException("Need to fetch the data again!");
                }
                // Treated as expired when there is no timestamp
                boolean dateExpired = true;
                // Get current date
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                DateFormat.getDateInstance();
                String todayStr = dateFormat.format(new Date());
                if (!cachedDate.isEmpty()) {
                    try {
                        // Compare requestTimeStamp attr to today
                        dateExpired = Objects.requireNonNull(dateFormat.parse(todayStr))
                                .getTime() - Objects.requireNonNull(dateFormat
                                .parse(cachedDate))
                                .getTime() > ttl;
                    } catch (ParseException e) {
                        throw new JSONException("Data is expired, need to fetch the API again!");
                    }
                }
                // On a cache hit, trackingAppsFlyer also runs; the network path below does not
                // call it here.
                if (!dateExpired) {
                    callback.onSuccess(cachedResponse);
                    trackingAppsFlyer(context);
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String urlReq = DOMAIN_NAME_HTTPS + "/public/api/user/me";
        Requestor.get(urlReq, null, context, new JsonRequestCallback() {
            @Override
            public void onError(VolleyError error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {

                    // Values stored before this response
                    boolean oldIsHavePhoneNumber =
                            MyApplication.readFromPreferences("isHavePhoneNumber", false);

                    boolean oldIsLightUser =
                            MyApplication.readFromPreferences("isLightUser", false);

                    boolean oldIsOKUser =
                            MyApplication.readFromPreferences("isOKUser", false);

                    boolean oldIsInitialUser =
                            MyApplication.readFromPreferences("isInitialUser", false);
                    boolean oldIsHavePassword =
                            MyApplication.readFromPreferences("isHavePassword", false);
                    boolean oldRequestInfo =
                            MyApplication.readFromPreferences("requestInfo", false);

                    boolean isOKUserNew = oldIsOKUser;

                    if (Utils.contains(response, "isOKUser")) {
                        isOKUserNew = response.getBoolean("isOKUser");
                        // Set if is OK user to save
                        saveToPreferences("isOKUser", isOKUserNew);
                    }

                    if (oldIsLightUser && isOKUserNew) {
                        // save new status about finishing profile registration for using trackingAppsFlyer
                        saveToPreferences("profile_registration_done", true);

                    }

                    if (Utils.contains(response, "isHavePhoneNumber")) {
                        saveToPreferences("isHavePhoneNumber", response
                            .getBoolean("isHavePhoneNumber"));
                    }

                    if (Utils.contains(response, "isLightUser")) {
                        saveToPreferences("isLightUser", response
                            .getBoolean("isLightUser"));
                    }

                    if (Utils.contains(response, "isOKUser")) {
                        saveToPreferences("isOKUser", response
                            .getBoolean("isOKUser"));
                    }

                    if (Utils.contains(response, "isInitialUser")) {
                        saveToPreferences("isInitialUser", response
                            .getBoolean("isInitialUser"));
                    }

                    // afCUID is stored so that trackingAppsFlyer can copy it to currentAfCUID when
                    // it changes.
                    if (Utils.contains(response, "afCUID")) {
                        String afCUIDNew = response.getString("afCUID");
                        saveToPreferences("afCUID", afCUIDNew);
                    }

                    if (Utils.contains(response, "isHavePassword")) {
                        saveToPreferences("isHavePassword", response
                            .getBoolean("isHavePassword"));
                    }

                    if (Utils.contains(response, "requestInfo")) {
                        saveToPreferences("requestInfo", response
                            .getBoolean("requestInfo"));
                    }

                    // add timestamp value to response
                    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    DateFormat.getDateInstance();
                    String todayStr = dateFormat.format(new Date());
                    try {
                        response.put("requestTimeStamp", todayStr);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    saveToPreferences("check-me-info", response);
                    callback.onSuccess(response);
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                    callback.onError(new VolleyError(e));
                }
            }
        });
    }

    /**
     * Same as getMeApiInfoWithTTL with a 2000 ms TTL; the callbacks are passed through unchanged.
     */
    public static void getMeApiInfo(final Context context,
                                    final JsonRequestCallback callback) {
        // The TTL is 2 seconds
        getMeApiInfoWithTTL(context, 2 * 1000, new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                callback.onSuccess(response);
            }

            @Override
            public void onError(VolleyError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Same TTL cache as getMeApiInfoWithTTL, stored under check-get-user-point for the point
     * endpoint, without any flag parsing or tracking call.
     */
    public static void checkGetUserPointWithTTL(final Context context, long ttl, final JsonRequestCallback callback) {
        boolean hasTTL = ttl > -1;
        JSONObject cachedResponse = readFromPreferences(
                "check-get-user-point", new JSONObject());
        try {
            if (!hasTTL) {
                throw new JSONException("Is not the request for checking TTL!");
            }
            if (Utils.isJsonNotEmpty(cachedResponse)) {
                String cachedDate = "";
                try {
                    cachedDate = cachedResponse.getString("requestTimeStamp");
                } catch (JSONException e) {
                    throw new JSONException("Need to fetch the data again!");
                }
                // Treated as expired when there is no timestamp
                boolean dateExpired = true;
                // Get current date
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                DateFormat.getDateInstance();
                String todayStr = dateFormat.format(new Date());
                if (!cachedDate.isEmpty()) {
                    try {
                        // Compare requestTimeStamp attr to today
                        dateExpired = Objects.requireNonNull(dateFormat.parse(todayStr))
                                .getTime() - Objects.requireNonNull(dateFormat
                                .parse(cachedDate))
                                .getTime() > ttl;
                    } catch (ParseException e) {
                        throw new JSONException("Data is expired, need to fetch the API again!");
                    }
                }
                if (!dateExpired) {
                    callback.onSuccess(cachedResponse);
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String urlReq = DOMAIN_NAME_HTTPS + "/public/api/user/point";
        Requestor.get(urlReq, null, context, new JsonRequestCallback() {
            @Override
            public void onError(VolleyError error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(JSONObject response) {
                // add timestamp value to response
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                DateFormat.getDateInstance();
                String todayStr = dateFormat.format(new Date());
                try {
                    response.put("requestTimeStamp", todayStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                saveToPreferences("check-get-user-point", response);
                callback.onSuccess(response);
            }
        });
    }

    /**
     * Uses a 5000 ms TTL. On every success, from the cache or the network, an Avatar file name is
     * handed to Utils before the caller is notified.
     */
    public static void checkGetUserPoint(final Context context, final JsonRequestCallback callback) {
        // The TTL is 5 seconds
        checkGetUserPointWithTTL(context, 5 * 1000, new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                if (Utils.contains(response, "Avatar")) {
                    String avatarFileName = response.optString("Avatar");
                    Utils.getAvatarFromFileName(avatarFileName);
                }
                callback.onSuccess(response);
            }

            @Override
            public void onError(VolleyError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * The full URL is the preference key, so each distinct URL, including its query string, has
     * its own cached entry and timestamp.
     */
    public static void checkGetRequestWithTTL(final Context context, final String urlReq, long ttl,
                                              final JsonRequestCallback callback) {
        boolean hasTTL = ttl > -1;
        JSONObject cachedResponse = readFromPreferences(
                urlReq, new JSONObject());
        try {
            if (!hasTTL) {
                throw new JSONException("Is not the request for checking TTL!");
            }
            if (Utils.isJsonNotEmpty(cachedResponse)) {
                String cachedDate = "";
                try {
                    cachedDate = cachedResponse.getString("requestTimeStamp");
                } catch (JSONException e) {
                    throw new JSONException("Need to fetch the data again!");
                }
                // Treated as expired when there is no timestamp
                boolean dateExpired = true;
                // Get current date
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                DateFormat.getDateInstance();
                String todayStr = dateFormat.format(new Date());
                if (!cachedDate.isEmpty()) {
                    try {
                        // Compare requestTimeStamp attr to today
                        dateExpired = Objects.requireNonNull(dateFormat.parse(todayStr))
                                .getTime() - Objects.requireNonNull(dateFormat
                                .parse(cachedDate))
                                .getTime() > ttl;
                    } catch (ParseException e) {
                        throw new JSONException("Data is expired, need to fetch the API again!");
                    }
                }
                if (!dateExpired) {
                    callback.onSuccess(cachedResponse);
                    return;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Requestor.get(urlReq, null, context, new JsonRequestCallback() {
            @Override
            public void onError(VolleyError error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(JSONObject response) {
                // add timestamp value to response
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                DateFormat.getDateInstance();
                String todayStr = dateFormat.format(new Date());
                try {
                    response.put("requestTimeStamp", todayStr);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Saved under the same URL key that the cache lookup above reads.
                saveToPreferences(urlReq, response);
                callback.onSuccess(response);
            }
        });
    }

    /**
     * Uses a 5000 ms TTL for any URL; the callbacks are passed through unchanged.
     */
    public static void checkGetRequest(final Context context, final String urlReq,
                                       final JsonRequestCallback callback) {
        // The TTL is 5 seconds
        checkGetRequestWithTTL(context, urlReq, 5 * 1000, new JsonRequestCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                callback.onSuccess(response);
            }

            @Override
            public void onError(VolleyError error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Sends the FCM registration token to the server and stores the returned id.
     *
     * @param context Your application's context
     * @param token   The new token.
     */
    public static void sendRegistrationToServer(Context context
            , String token, final JsonRequestCallback callback) {
        // The token goes out as device_id with channel "1".
        String urlReq = DOMAIN_NAME_HTTPS + "/public/api/gcm";
        HashMap<String, String> params = new HashMap<>();
        params.put("device_id", token);
        params.put("channel", "1");
        Requestor.post(urlReq, params, context, new JsonRequestCallback() {
            @Override
            public void onError(VolleyError error) {
                callback.onError(error);
            }

            @Override
            public void onSuccess(JSONObject response) {
                try {
                    // sentTokenToServer is true only when success is true and an id is present. If
                    // id is missing, getString throws before either key is written, so the stored
                    // values stay unchanged. The callback receives the response in every parse
                    // case.
                    if (Utils.contains(response, "success")
                            && response.getBoolean("success")) {
                        String idStr = response.getString("id");
                        // remember whether the token has been sent to the server
                        MyApplication.saveToPreferences("sentTokenToServer", true);
                        MyApplication.saveToPreferences("id", idStr);
                    } else {
                        MyApplication.saveToPreferences("sentTokenToServer", false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
                callback.onSuccess(response);
            }
        });
    }

    /**
     * Confirms to the server that a notification was shown. It reads notiId and isRespondedNoti
     * from the map, gets the FCM token asynchronously, then posts the confirmation. If the token
     * fetch fails or the token is empty, nothing is sent.
     */
    public static void updateCountingNotifed(Context context, HashMap<String, Object> extraData) {
        // String.valueOf turns a missing entry into "null", which is sent as is.
        String notiId = String.valueOf(extraData.get("notiId"));
        // Boolean.valueOf is true only for the text "true" in any case, so a missing or other
        // value becomes false.
        final Boolean isResponded = Boolean.valueOf(String.valueOf(extraData.get("isRespondedNoti")));
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w("TAG", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        final String token = task.getResult();
                        if (token == null || token.isEmpty()) {
                            return;
                        }
                        String urlReq = DOMAIN_NAME_HTTPS
                                + "/public/api/gcm/confirm-showing-notification";
                        HashMap<String, String> params = new HashMap<>();
                        params.put("device_id", token);
                        params.put("notiId", notiId);
                        params.put("confirmChannel", "1");
                        params.put("isRespondedNoti", String.valueOf(isResponded));

                        // The result is ignored in both callbacks, so failures are silent.
                        Requestor.post(urlReq, params, context, new JsonRequestCallback() {
                            @Override
                            public void onError(VolleyError error) {
                            }

                            @Override
                            public void onSuccess(JSONObject response) {
                            }
                        });
                    }
                });
    }

    /**
     * Copies afCUID to currentAfCUID, then clears three one-shot registration flags that other
     * code sets: init_registration_done, profile_registration_done and id_card_submission_done.
     */
    public static void trackingAppsFlyer(Context context) {

        // check the afCuid if it has been saved into share preference or not
        String afCUID = MyApplication.readFromPreferences("afCUID", "");
        String currentAfCUID = MyApplication.readFromPreferences("currentAfCUID", "");
        // Copies only a non-empty value that differs, so an empty afCUID never overwrites the
        // saved one.
        if (!afCUID.isEmpty() && !currentAfCUID.equals(afCUID)) {
            //save the first time
            MyApplication.saveToPreferences("currentAfCUID", afCUID);
        }

        // side: new user register: Initial registration


        if (MyApplication.readFromPreferences("init_registration_done", false)) {
            Map<String, Object> trackingAppsFlyerEventValue = new HashMap<>();
            // The stored platform name is added to the event map only when it is non-empty.
            if (!MyApplication.readFromPreferences("appsflyerInitRegister", "").isEmpty()) {
                //  Registration SNS name
                trackingAppsFlyerEventValue.put(
                    "snsPlatform", MyApplication.readFromPreferences(
                        "appsflyerInitRegister", ""));

            }
            //finish: disable the init_registration_done
            MyApplication.saveToPreferences("init_registration_done", false);
            MyApplication.saveToPreferences("appsflyerInitRegister", "");
        }


        // side: new user register: Profile registration


        if (MyApplication.readFromPreferences("profile_registration_done", false)) {
            //finish: disable the profile_registration_done
            MyApplication.saveToPreferences("profile_registration_done", false);

        }


        // side: new user register: Identity registration


        if (MyApplication.readFromPreferences("id_card_submission_done", false)) {
            //finish: disable the id_card_submission_done
            MyApplication.saveToPreferences("id_card_submission_done", false);
        }
    }

    /**
     * mInstance and the context are set before resetNeededCheckingAttr and before any static
     * helper that calls getInstance or getAppContext can run.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        setAppContext(getApplicationContext());
        resetNeededCheckingAttr();
    }
}
