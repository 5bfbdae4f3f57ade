/*
 * Choice list loaded by JsonDataParser for the position key, or another key passed from within
 * this package.
 */
package com.welnelio.vinaresearch.database;

import android.content.Context;

public class IndividualPosition extends JsonDataParser {
    public IndividualPosition(Context context) {
        super(context, "position");
    }
    IndividualPosition(Context context, String key) {
        super(context, key);
    }
}
