/*
 * Choice list loaded by JsonDataParser for the home-model key, or another key passed from within
 * this package.
 */
package com.welnelio.vinaresearch.database;

import android.content.Context;

public class HomeModel extends JsonDataParser {
    public HomeModel(Context context) {
        super(context, "home-model");
    }
    HomeModel(Context context, String key) {
        super(context, key);
    }
}
