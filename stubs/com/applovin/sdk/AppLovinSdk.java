package com.applovin.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in for the AppLovin SDK (an ad service that can't be reached here). It reads the SDK key
 * from the manifest meta-data applovin.sdk.key, as the real SDK does.
 */
public class AppLovinSdk {
    private static AppLovinSdk instance;
    private final String sdkKey;

    private AppLovinSdk(String sdkKey) { this.sdkKey = sdkKey; }

    public static void initializeSdk(Context context) {
        Bundle metaData = null;
        try {
            metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // no application info: no key
        }
        instance = new AppLovinSdk(metaData == null ? null : metaData.getString("applovin.sdk.key"));
    }

    public static AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            initializeSdk(context);
        }
        return instance;
    }

    public String getSdkKey() { return sdkKey; }
}
