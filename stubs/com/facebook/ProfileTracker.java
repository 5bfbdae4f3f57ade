// Stand-in for Facebook Login: told when the current profile changes while tracking.
package com.facebook;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks only after startTracking(); the Facebook SDK's constructor already starts tracking.
 */
public abstract class ProfileTracker {
    private static final List<ProfileTracker> TRACKING = new ArrayList<>();

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile);

    public void startTracking() {
        if (!TRACKING.contains(this)) TRACKING.add(this);
    }

    public void stopTracking() {
        TRACKING.remove(this);
    }

    static void notifyChanged(Profile old, Profile current) {
        for (ProfileTracker t : new ArrayList<>(TRACKING)) t.onCurrentProfileChanged(old, current);
    }
}
