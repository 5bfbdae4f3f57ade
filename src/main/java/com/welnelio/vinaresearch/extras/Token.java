package com.welnelio.vinaresearch.extras;

import com.welnelio.vinaresearch.MyApplication;

import java.util.HashMap;
import java.util.Map;

/**
 * The session header that web pages of the app's server are loaded with.
 */
public class Token {
    /**
     * A new map on each call, so callers may add headers without affecting others.
     */
    public static Map<String, String> getToken() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Token", MyApplication.readFromPreferences("Token", ""));
        return headers;
    }
}
