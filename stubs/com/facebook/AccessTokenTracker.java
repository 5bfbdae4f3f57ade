// Stand-in for Facebook Login: told when the current access token changes while tracking.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks only after startTracking(); the Facebook SDK's constructor already starts tracking.
 */
public abstract class AccessTokenTracker {
    private static final List<AccessTokenTracker> TRACKING = new ArrayList<>();

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        if (!TRACKING.contains(this)) TRACKING.add(this);
    }

    public void stopTracking() {
        TRACKING.remove(this);
    }

    static void notifyChanged(AccessToken old, AccessToken current) {
        for (AccessTokenTracker t : new ArrayList<>(TRACKING)) t.onCurrentAccessTokenChanged(old, current);
    }
}
