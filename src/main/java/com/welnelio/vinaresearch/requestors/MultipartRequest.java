/*
 * Uploads form fields and binary parts together as one multipart POST, handing the JSON reply or
 * the error straight to the caller. It subclasses Requestor to reach the shared static token
 * field, which its header code refreshes from preferences on every send. Unlike the JSON and
 * string requests, it sets no retry policy, and it neither logs errors nor shows them.
 */
package com.welnelio.vinaresearch.requestors;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welnelio.vinaresearch.MyApplication;
import com.welnelio.vinaresearch.network.DataPart;
import com.welnelio.vinaresearch.network.Multipart;
import com.welnelio.vinaresearch.network.VolleySingleton;

import java.util.HashMap;

import org.json.JSONObject;

public class MultipartRequest extends Requestor {

    static VolleySingleton volleySingleton = VolleySingleton.getInstance();
    static RequestQueue requestQueue = volleySingleton.getRequestQueue();

    public static void uploadImage(String url, final HashMap<String, String> params, final HashMap<String, DataPart> data, final JsonRequestCallback callback) {
        Multipart multiRequest = new Multipart(Request.Method.POST, url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        callback.onSuccess(response);
                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(error);
                    }
                }) {
            @Override
            public HashMap<String, String> getHeaders() throws AuthFailureError {
                // Only the Token header is sent; with no stored preference the value is an empty
                // string.
                HashMap<String, String> headers = new HashMap<>();
                // Read afresh each time, as the JSON requests do, so a new session's token is sent.
                mToken = MyApplication.readFromPreferences("Token", "");
                headers.put("Token", mToken);
                return headers;
            }

            @Override
            protected HashMap<String, DataPart> getByteData() {
                // The caller's maps are returned as stored, not copied, so the request keeps
                // referring to them after uploadImage returns.
                return data;
            }

            @Override
            protected HashMap<String, String> getParams() throws AuthFailureError {
                return params;
            }
        };

        requestQueue.add(multiRequest);
    }
}
