package com.welnelio.vinaresearch.database;

import android.content.Context;

/**
 * Reads the entries keyed "career" through JsonDataParser; the second constructor lets a caller
 * point at another data source.
 */
public class Career extends JsonDataParser {

    public Career(Context c) {
        super(c, "career");
    }

    public Career(Context c, String dataSourcePath) {
        super(c, dataSourcePath);
    }
}
