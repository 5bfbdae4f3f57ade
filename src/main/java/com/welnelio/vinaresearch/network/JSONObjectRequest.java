/*
 * Volley request that sends its params as a form body, parses the reply as JSON and adds the
 * reply's HTTP headers to that object before it reaches the listener. A blank body becomes an
 * empty object, so the headers still arrive. A body that is not JSON becomes a ParseError for the
 * error listener.
 */
package com.welnelio.vinaresearch.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * A form-encoded request whose JSON answer also carries the response's HTTP headers under
 * "headers" (Utils.saveToken reads headers.Token).
 */
public class JSONObjectRequest extends Request<JSONObject> {
    private final Response.Listener<JSONObject> listener;
    private final Map<String, String> params;

    public JSONObjectRequest(int method, String url, Map<String, String> params,
                             Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.params = params;
    }

    /** A field whose value is null is not sent (Volley refuses null values). */
    @Override
    protected Map<String, String> getParams() {
        // The caller's map is returned untouched unless it holds a null value; then a trimmed copy
        // is sent, so {a="1", b=null} goes out as a=1 and the caller's map still has b.
        if (params == null || !params.containsValue(null)) return params;
        Map<String, String> sent = new HashMap<>(params);
        sent.values().removeIf(Objects::isNull);
        return sent;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, with UTF-8 used when none is named.
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            JSONObject json = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
            json.put("headers", new JSONObject(response.headers));
            return Response.success(json, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
