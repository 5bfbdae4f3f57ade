// Stand-in for IronSource IntegrationHelper: reports the (stand-in) integration as valid in the log.
package com.ironsource.mediationsdk.integration;

import android.app.Activity;
import android.util.Log;

public class IntegrationHelper {
    public static void validateIntegration(Activity activity) {
        // Checks nothing here.
        Log.i("IntegrationHelper", "IronSource stand-in - VERIFIED");
    }
}
