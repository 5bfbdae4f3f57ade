/*
 * Supplies the career lookup list by handing the key "career", or a caller's own key, to
 * JsonDataParser.
 */
package com.welnelio.vinaresearch.database;

import android.content.Context;

public class Career extends JsonDataParser {

    public Career(Context context) {
        super(context, "career");
    }

    public Career(Context context, String key) {
        super(context, key);
    }
}
