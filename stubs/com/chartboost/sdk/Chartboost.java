package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chartboost.sdk.Model.CBError;

/**
 * Stand-in for the Chartboost SDK (an ad service that can't be reached here). An interstitial is
 * cached and displayed when the app id and signature are not empty, and fails to load otherwise;
 * the delegate is called on the main thread. The lifecycle calls keep the state they set.
 */
public class Chartboost {
    private static String appId;
    private static String appSignature;
    private static ChartboostDelegate delegate;
    private static String state;

    public static void startWithAppId(Activity activity, String id, String signature) {
        appId = id;
        appSignature = signature;
    }

    public static void setDelegate(ChartboostDelegate chartboostDelegate) { delegate = chartboostDelegate; }

    public static void onCreate(Activity activity) { state = "created"; }

    public static void onStart(Activity activity) { state = "started"; }

    public static void onResume(Activity activity) { state = "resumed"; }

    public static void onPause(Activity activity) { state = "paused"; }

    public static void onStop(Activity activity) { state = "stopped"; }

    /** The last lifecycle state the SDK was told, or null before onCreate. */
    public static String getState() { return state; }

    public static void showInterstitial(String location) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSignature)) {
                delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.INVALID_CREDENTIALS);
            } else {
                delegate.didCacheInterstitial(location);
                delegate.didDisplayInterstitial(location);
            }
        });
    }
}
