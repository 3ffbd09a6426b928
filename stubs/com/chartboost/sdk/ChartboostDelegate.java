package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

/** Stand-in for Chartboost's delegate: the interstitial events that Chartboost reports. */
public abstract class ChartboostDelegate {
    public void didCacheInterstitial(String location) {}

    public void didDisplayInterstitial(String location) {}

    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {}

    public void didDismissInterstitial(String location) {}
}
