package com.welnelio.vinaresearch.database;

import android.content.Context;

/**
 * Same pattern as Career, keyed "cellphone-type".
 */
public class CellphoneType extends JsonDataParser {
    public CellphoneType(Context c) {
        super(c, "cellphone-type");
    }

    public CellphoneType(Context c, String dataSourcePath) {
        super(c, dataSourcePath);
    }
}
