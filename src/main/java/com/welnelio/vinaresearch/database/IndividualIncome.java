/*
 * Choice list loaded by JsonDataParser for the individual-income key, or another key passed from
 * within this package.
 */
package com.welnelio.vinaresearch.database;

import android.content.Context;

public class IndividualIncome extends JsonDataParser {
    public IndividualIncome(Context context) {
        super(context, "individual-income");
    }
    IndividualIncome(Context context, String key) {
        super(context, key);
    }
}
