/*
 * Binds the study-level key to JsonDataParser; the package-private constructor accepts any other
 * key.
 */
package com.welnelio.vinaresearch.database;

import android.content.Context;

public class StudyLevel extends JsonDataParser {
    public StudyLevel(Context context) {
        super(context, "study-level");
    }

    StudyLevel(Context context, String key) {
        super(context, key);
    }

}
