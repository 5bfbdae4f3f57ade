/*
 * Choice list loaded by JsonDataParser for the family-position key. Both constructors are
 * package-private.
 */
package com.welnelio.vinaresearch.database;

import android.content.Context;

public class FamilyPosition extends JsonDataParser {
        FamilyPosition(Context context) {
        super(context, "family-position");
    }

    FamilyPosition(Context context, String key) {
        super(context, key);
    }
}
