/*
 * Fills the profile at once from the token's user, where the SDK fetches it over the network.
 */
package com.facebook;

/**
 * Stand-in for Facebook's profile: made from the current token's user; setting the current profile
 * tells every ProfileTracker.
 */
public class Profile {
    private static Profile current;
    private final String id;
    private final String firstName;

    private Profile(String id, String firstName) {
        this.id = id;
        this.firstName = firstName;
    }

    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        current = profile;
        for (ProfileTracker tracker : ProfileTracker.TRACKING) {
            tracker.onCurrentProfileChanged(old, profile);
        }
    }

    public static void fetchProfileForCurrentAccessToken() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        setCurrentProfile(token == null ? null : new Profile(token.getUserId(), token.user.getString("first_name")));
    }

    @Override
    public String toString() { return "Profile{" + id + ", " + firstName + "}"; }
}
