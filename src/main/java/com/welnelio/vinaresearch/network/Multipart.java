/*
 * Builds a multipart body by hand: one part per entry of getParams, then one per DataPart from
 * getByteData, each opened by a boundary line, and a closing boundary at the end. Subclasses
 * override getParams and getByteData to supply the content; with neither, the body is only the
 * closing line. The reply must be JSON and is handed to the listener.
 */
package com.welnelio.vinaresearch.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * A multipart/form-data request: the text fields of getParams and the files of getByteData;
 * the answer is read as JSON.
 */
public class Multipart extends Request<JSONObject> {
    /**
     * Fixed once when the class loads, so every request in the process shares it;
     * getBodyContentType and getBody both read it from here, which keeps the header and the body
     * separators equal.
     */
    private static final String BOUNDARY = "vinaresearch-" + System.currentTimeMillis();
    private final Response.Listener<JSONObject> listener;

    public Multipart(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    protected Map<String, DataPart> getByteData() throws AuthFailureError {
        return null;
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + BOUNDARY;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            Map<String, String> params = getParams();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // For key k and value v, a text part is: --boundary, CRLF, a
                    // Content-Disposition line naming k, an empty line, v, CRLF.
                    write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                            + e.getValue() + "\r\n");
                }
            }
            Map<String, DataPart> data = getByteData();
            if (data != null) {
                for (Map.Entry<String, DataPart> e : data.entrySet()) {
                    DataPart part = e.getValue();
                    write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"; filename=\"" + part.getFileName() + "\"\r\nContent-Type: " + part.getType() + "\r\n\r\n");
                    // File bytes are written raw; only the part headers and the text values go
                    // through UTF-8.
                    out.write(part.getContent());
                    write(out, "\r\n");
                }
            }
            write(out, "--" + BOUNDARY + "--\r\n");
        } catch (IOException e) {
            // getBody may only throw AuthFailureError, so a write failure is wrapped in one.
            throw new AuthFailureError(e.getMessage());
        }
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String body = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            // Unlike JSONObjectRequest, an empty reply body is not turned into an empty object and
            // ends as a ParseError.
            return Response.success(new JSONObject(body), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JSONException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }
}
