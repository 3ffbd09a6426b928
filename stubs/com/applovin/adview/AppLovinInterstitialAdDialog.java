package com.applovin.adview;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinSdk;

/**
 * Stand-in for AppLovin's interstitial dialog (an ad service that can't be reached here). show()
 * loads an ad when the SDK has a key and displays it; without a key the load fails with no fill
 * (204). Listeners are called on the main thread.
 */
public class AppLovinInterstitialAdDialog {
    private final AppLovinSdk sdk;
    private AppLovinAdLoadListener adLoadListener;
    private AppLovinAdDisplayListener adDisplayListener;

    AppLovinInterstitialAdDialog(AppLovinSdk sdk) { this.sdk = sdk; }

    public void setAdLoadListener(AppLovinAdLoadListener listener) { adLoadListener = listener; }

    public void setAdDisplayListener(AppLovinAdDisplayListener listener) { adDisplayListener = listener; }

    public void show() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(sdk.getSdkKey())) {
                adLoadListener.failedToReceiveAd(204);
                return;
            }
            AppLovinAd ad = new AppLovinAd();
            adLoadListener.adReceived(ad);
            adDisplayListener.adDisplayed(ad);
        });
    }
}
