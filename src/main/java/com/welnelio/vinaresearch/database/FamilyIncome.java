/*
 * Choice list loaded by JsonDataParser for the family-income key, or another key passed from
 * within this package.
 */
package com.welnelio.vinaresearch.database;

import android.content.Context;

public class FamilyIncome extends JsonDataParser {
    public FamilyIncome(Context context) {
        super(context, "family-income");
    }

    FamilyIncome(Context context, String key) {
        super(context, key);
    }
}
