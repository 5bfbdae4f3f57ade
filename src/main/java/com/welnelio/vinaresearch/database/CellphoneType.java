/*
 * Works as a JsonDataParser bound to the key "cellphone-type" by default, or to any key a caller
 * passes in.
 */
package com.welnelio.vinaresearch.database;

import android.content.Context;

public class CellphoneType extends JsonDataParser {
    public CellphoneType(Context context) {
        super(context, "cellphone-type");
    }

    public CellphoneType(Context context, String key) {
        super(context, key);
    }
}
