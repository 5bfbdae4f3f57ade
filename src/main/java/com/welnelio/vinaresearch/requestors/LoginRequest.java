/*
 * Sends login requests as POSTs, either a username and password or a social-platform token, each
 * to its matching auth endpoint. Both entry points end in one shared sender. That sender saves two
 * account flags from the reply to preferences before passing the reply to the caller, and records
 * any failure in Crashlytics before passing it on. Unlike the general requestor, it does no logout
 * and shows no toast on an error.
 */
package com.welnelio.vinaresearch.requestors;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welnelio.vinaresearch.MyApplication;
import com.welnelio.vinaresearch.extras.Utils;
import com.welnelio.vinaresearch.network.JSONObjectRequest;
import com.welnelio.vinaresearch.network.VolleySingleton;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequest {
    /**
     * These platform keys are compared with String.equals in the switch, so case matters: "Google"
     * and "Line" are capitalised, "facebook" and "apple" are not.
     */
    public static final String LOGIN_WITH_FB = "facebook";
    public static final String LOGIN_WITH_GG = "Google";
    public static final String LOGIN_WITH_LINE = "Line";
    public static final String LOGIN_WITH_APPLE = "apple";

    static VolleySingleton volleySingleton = VolleySingleton.getInstance();
    static RequestQueue requestQueue = volleySingleton.getRequestQueue();

    public static void loginSocial(HashMap<String, String> params, String platform, JsonRequestCallback callback) {
        String url = null;
        HashMap<String, String> request = new HashMap<>();
        // Each platform gets its own endpoint, and only the fields that endpoint reads are copied
        // out of params; a key missing from params is put with a null value.
        switch (platform) {
            case LOGIN_WITH_FB:
                url = "https://panel.example/public/api/user/auth-fb";
                request.put("accessToken", params.get("accessToken"));
                break;
            case LOGIN_WITH_GG:
                url = "https://panel.example/public/api/user/auth-gg";
                request.put("accessToken", params.get("accessToken"));
                request.put("userOS", params.get("userOS"));
                break;
            case LOGIN_WITH_LINE:
                url = "https://panel.example/public/api/user/auth-line";
                request.put("accessToken", params.get("accessToken"));
                request.put("idToken", params.get("idToken"));
                request.put("userOS", params.get("userOS"));
                break;
            case LOGIN_WITH_APPLE:
                url = "https://panel.example/public/api/user/auth-apple";
                // Apple sends the caller's own map, with every entry, and no copying or filtering.
                request = params;
                break;
            default:
                break;
        }

        requestPost(url, request, callback);
    }

    public static void normalLogin(String email, String password, JsonRequestCallback callback) {
        String url = "https://panel.example/public/api/user/login";
        HashMap<String, String> params = new HashMap<>();
        params.put("username", email);
        params.put("password", password);
        requestPost(url, params, callback);
    }

    private static void requestPost(String url, HashMap<String, String> params, JsonRequestCallback callback) {
        JSONObjectRequest jsObjRequest = new JSONObjectRequest(Request.Method.POST, url,
                params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                try {
                    // The flags are saved before the callback runs, so the caller can already read
                    // them from preferences inside onSuccess.
                    if (Utils.contains(response, "isHavePhoneNumber"))
                        MyApplication.saveToPreferences("isHavePhoneNumber", response.getBoolean("isHavePhoneNumber"));
                    if (Utils.contains(response, "appsflyerInitRegister")) {
                        String userId = response.getString("appsflyerInitRegister");
                        // An empty id leaves both preference entries untouched, so any earlier
                        // value survives.
                        if (!userId.isEmpty()) {
                            MyApplication.saveToPreferences("init_registration_done", true);
                            MyApplication.saveToPreferences("appsflyerInitRegister", userId);
                        }
                    }
                } catch (JSONException e) {
                    // A wrong type on either key stops the remaining extraction, but the callback
                    // below still runs with the full response.
                    e.printStackTrace();
                }
                callback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                FirebaseCrashlytics.getInstance().recordException(error);
                callback.onError(error);
            }
        });

        // The policy is a 30000 ms timeout, one retry and a multiplier of 1.0, so the retry's
        // timeout grows to 30000 + 30000 × 1.0 = 60000 ms; a silent server is waited on for about
        // 90 s before onError.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(jsObjRequest);
    }
}
