/*
 * Choice list loaded by JsonDataParser for the news-paper key, or another key passed from within
 * this package.
 */
package com.welnelio.vinaresearch.database;

import android.content.Context;

public class NewsPaper extends JsonDataParser {
    public NewsPaper(Context context) {
        super(context, "news-paper");
    }
    NewsPaper(Context context, String key) {
        super(context, key);
    }
}
