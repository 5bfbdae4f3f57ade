/*
 * Choice list loaded by JsonDataParser for the province key, or another key passed from within
 * this package.
 */
package com.welnelio.vinaresearch.database;

import android.content.Context;

public class Province extends JsonDataParser {
    public Province(Context context) {
        super(context, "province");
    }
    Province(Context context, String key) {
        super(context, key);
    }
}
