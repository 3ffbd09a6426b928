package com.facebook;

import android.os.Bundle;

import java.util.Date;

/**
 * Stand-in for Facebook's access token (a sign-in service that can't be reached here). It holds the
 * signed-in user's fields as the sign-in screen gave them; setting the current token tells every
 * AccessTokenTracker.
 */
public class AccessToken {
    private static AccessToken current;
    final Bundle user;
    private final Date expires;

    public AccessToken(Bundle user, Date expires) {
        this.user = user;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() { return current; }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        AccessToken old = current;
        current = accessToken;
        for (AccessTokenTracker tracker : AccessTokenTracker.TRACKING) {
            tracker.onCurrentAccessTokenChanged(old, accessToken);
        }
    }

    public String getUserId() { return user.getString("id"); }

    public boolean isExpired() { return new Date().after(expires); }
}
