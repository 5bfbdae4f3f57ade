/*
 * Receives either a raw string response or a Volley error.
 */
package com.welnelio.vinaresearch.requestors;

import com.android.volley.VolleyError;

public interface StringRequestCallback {
    void onSuccess(String response);

    void onError(VolleyError error);
}
