// Stand-in for Facebook Login: the signed-in user's profile; changes reach the ProfileTrackers.
package com.facebook;

public final class Profile {
    private static Profile current;
    private final String id;

    public Profile(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "Profile{" + id + "}";
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        if (old != profile) ProfileTracker.notifyChanged(old, profile);
    }
}
