/*
 * Receives either a parsed JSON response or a Volley error from a request.
 */
package com.welnelio.vinaresearch.requestors;

import com.android.volley.VolleyError;

import org.json.JSONObject;

public interface JsonRequestCallback {
    void onSuccess(JSONObject response);

    void onError(VolleyError error);
}
