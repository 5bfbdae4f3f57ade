/*
 * Binds the social-network key to JsonDataParser; the package-private constructor accepts any
 * other key.
 */
package com.welnelio.vinaresearch.database;

import android.content.Context;

public class SocialNetwork extends JsonDataParser {
    public SocialNetwork(Context context) {
        super(context, "social-network");
    }

    SocialNetwork(Context context, String key) {
        super(context, key);
    }

}
