/*
 * Sends authenticated requests through the shared Volley queue, each carrying the stored Token
 * header. The four JSON verbs funnel into one builder whose handlers log out on an expired or
 * invalid token, whether that arrives as a flagged JSON body or as an HTTP 403. The string variant
 * only shows a toast on error. Both builders use a 30 s timeout with one retry. The static token
 * field is written by the string and multipart header code, not by the JSON builder.
 */
package com.welnelio.vinaresearch.requestors;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welnelio.vinaresearch.MyApplication;
import com.welnelio.vinaresearch.R;
import com.welnelio.vinaresearch.activities.MainActivity;
import com.welnelio.vinaresearch.logging.L;
import com.welnelio.vinaresearch.network.JSONObjectRequest;
import com.welnelio.vinaresearch.network.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Requestor {
    /**
     * Holds the last token read from preferences by a string or multipart request; the JSON
     * builder reads preferences directly and leaves this untouched.
     */
    protected static String mToken;

    static VolleySingleton volleySingleton = VolleySingleton.getInstance();
    static RequestQueue requestQueue = volleySingleton.getRequestQueue();

    public static void post(String url, HashMap<String, String> params, Context context, JsonRequestCallback callback) {
        JsonRequest(Request.Method.POST, url, params, context, callback);
    }

    public static void get(String url, HashMap<String, String> params, Context context, JsonRequestCallback callback) {
        JsonRequest(Request.Method.GET, url, params, context, callback);
    }

    public static void put(String url, HashMap<String, String> params, Context context, JsonRequestCallback callback) {
        JsonRequest(Request.Method.PUT, url, params, context, callback);
    }

    public static void delete(String url, HashMap<String, String> params, Context context, JsonRequestCallback callback) {
        JsonRequest(Request.Method.DELETE, url, params, context, callback);
    }

    /**
     * Despite its name, this always sends a POST, with params as the form body.
     */
    public static void getString(String url, HashMap<String, String> params, Context context, StringRequestCallback callback) {
        StringRequest(Request.Method.POST, url, params, context, callback);
    }

    private static void JsonRequest(int method, String url, final HashMap<String, String> params, final Context context, JsonRequestCallback callback) {
        JSONObjectRequest jsObjRequest = new JSONObjectRequest(method, url,
                params, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // optBoolean gives false for a missing key, so logout needs error set to true plus
                // expired or invalidToken; in that case onSuccess is never called.
                if (response.optBoolean("error") && (response.optBoolean("expired") || response.optBoolean("invalidToken")))
                    MainActivity.logout(context);
                else
                    callback.onSuccess(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                FirebaseCrashlytics.getInstance().recordException(error);
                // The callback runs before the status checks, so a 403 first reaches the caller's
                // onError and only then logs out.
                callback.onError(error);

                try {
                    // Other statuses, such as 404, reach only the callback, with no toast and no
                    // logout.
                    if (error.networkResponse != null) {
                        if (String.valueOf(error.networkResponse.statusCode).equals("403"))
                            MainActivity.logout(context);
                        if (String.valueOf(error.networkResponse.statusCode).equals("500")) {
                            // Without a context no message can be built, so a 500 is then silent
                            // apart from the callback and Crashlytics.
                            if (context != null)
                                L.t(context, context.getString(R.string.error_no_connection));
                        }
                    }
                } catch (Exception e) {
                    // Any exception thrown by the logout or the toast lands here and is shown as
                    // the same no-connection message.
                    if (context != null)
                        L.t(context, context.getString(R.string.error_no_connection));
                    e.printStackTrace();
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                // The token is read from preferences each time headers are built; with no stored
                // token the header is an empty string.
                headers.put("Token", MyApplication.readFromPreferences("Token", ""));
                return headers;
            }
        };

        // This is the same policy as the login sender: 30000 ms and one retry, whose timeout
        // doubles to 60000 ms.
        jsObjRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(jsObjRequest);
    }

    private static void StringRequest(int method, String url, final HashMap<String, String> params, final Context context, StringRequestCallback callback) {
        StringRequest stringRequest = new StringRequest(method, url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        callback.onSuccess(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Every string-request error shows the no-connection toast when a context is
                // given, whatever the status, and none of them logs out.
                if (context != null)
                    L.t(context, context.getString(R.string.error_no_connection));
                callback.onError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<>();
                mToken = MyApplication.readFromPreferences("Token", "");
                headers.put("Token", mToken);
                return headers;
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Sent as the form-encoded body, using the caller's map object rather than a copy.
                return params;
            }
        };

        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 1, 1.0f));
        requestQueue.add(stringRequest);
    }
}
