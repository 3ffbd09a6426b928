package com.flurry.android;

import android.content.Context;

/**
 * Stand-in for Flurry analytics (a service that can't be reached here): init keeps the API key, and
 * a session is open from onStartSession to onEndSession once a key is set.
 */
public class FlurryAgent {
    private static String apiKey;
    private static boolean sessionActive;

    /** This stand-in writes no log, so there is nothing to switch. */
    public static void setLogEnabled(boolean enabled) {}

    public static void init(Context context, String key) { apiKey = key; }

    public static void onStartSession(Context context) { sessionActive = apiKey != null; }

    public static void onEndSession(Context context) { sessionActive = false; }

    public static boolean isSessionActive() { return sessionActive; }
}
