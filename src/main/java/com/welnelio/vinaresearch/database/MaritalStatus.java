package com.welnelio.vinaresearch.database;

import android.content.Context;

/**
 * Options read from the marital-status entry of the JSON mapping.
 */
public class MaritalStatus extends JsonDataParser {
    public MaritalStatus(Context context) {
        super(context, "marital-status");
    }

    MaritalStatus(Context context, String key) {
        super(context, key);
    }
}
