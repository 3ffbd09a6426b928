package com.facebook;

import android.content.Context;

/** Stand-in for the Facebook SDK's entry (a sign-in service that can't be reached here). */
public class FacebookSdk {
    /** The stand-in talks to no server, so there is nothing to set up. */
    public static void sdkInitialize(Context applicationContext) {}
}
