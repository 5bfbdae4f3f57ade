/*
 * Choice list loaded by JsonDataParser for the e-news-paper key, or another key passed from within
 * this package.
 */
package com.welnelio.vinaresearch.database;

import android.content.Context;

public class ENewsPaper extends JsonDataParser {
    public ENewsPaper(Context context) {
        super(context, "e-news-paper");
    }
    ENewsPaper(Context context, String key) {
        super(context, key);
    }
}
