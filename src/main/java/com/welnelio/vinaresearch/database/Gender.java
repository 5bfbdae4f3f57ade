/*
 * Choice list loaded by JsonDataParser for the gender key, or another key passed from within this
 * package.
 */
package com.welnelio.vinaresearch.database;

import android.content.Context;

public class Gender extends JsonDataParser {
    public Gender(Context context) {
        super(context, "gender");
    }

    Gender(Context context, String key) {
        super(context, key);
    }
}
