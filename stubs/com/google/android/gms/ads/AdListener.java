package com.google.android.gms.ads;

/** Stand-in for AdMob's ad listener: the events that InterstitialAd reports. */
public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdOpened() {}

    public void onAdClosed() {}

    public void onAdLeftApplication() {}
}
