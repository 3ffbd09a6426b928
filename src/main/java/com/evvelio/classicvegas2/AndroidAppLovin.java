/*
 * Initializes the AppLovin SDK on the UI thread and shows an interstitial dialog when asked, using
 * the same deferred-show flags as the other ad wrappers. Until start's UI-thread task sets
 * started, showInterstitial only records shouldShowOnStart, and that task replays the request.
 * Each accepted request builds a new dialog with its own load and display listeners and shows it.
 * A display is reported to the native interstitialAppeared and a load failure to
 * interstitialFailedToLoad.
 */
package com.evvelio.classicvegas2;

import android.app.Activity;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinSdk;

public class AndroidAppLovin {
    private Activity activity;
    private boolean started = false;
    /**
     * Records a show request made before initialization finished; start's task calls
     * showInterstitial once started is true.
     */
    private boolean shouldShowOnStart = false;

    void log(final String log)
    {
    }

    public void start(Activity activity)
    {
        log("starting");
        this.activity = activity;

        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                // SDK initialization happens on the UI thread, after start has already returned.
                AppLovinSdk.initializeSdk(activity);

                // Set under the instance lock that showInterstitial holds, so a request either
                // sees started or leaves shouldShowOnStart for this task to read.
                synchronized (AndroidAppLovin.this)
                {
                    started = true;
                }
                log("started");

                if (shouldShowOnStart)
                {
                    showInterstitial();
                }
            }
        });
    }

    /**
     * The lock covers only the flag check; the dialog work is posted to the UI thread.
     */
    public synchronized void showInterstitial()
    {
        if (!started)
        {
            shouldShowOnStart = true;
            return;
        }

        log("showing interstitial");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                // A new dialog and new listeners are made for each call, so listeners from earlier
                // shows are not reused.
                AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
                AppLovinInterstitialAdDialog interstitialAd =
                        AppLovinInterstitialAd.create(sdk, activity);

                AppLovinAdLoadListener adLoadListener = new AppLovinAdLoadListener() {
                    @Override
                    public void adReceived(AppLovinAd ad)
                    {
                        log("interstitial loaded");
                    }

                    @Override
                    public void failedToReceiveAd(int errorCode)
                    {
                        // Each listed code maps to a fixed text and any other becomes "unknown
                        // error"; for example 204 logs "interstitial failed to load: no fill".
                        String errorMessage = "";
                        switch (errorCode) {
                            case -6:
                                errorMessage = "unable to render ad";
                                break;
                            case 204:
                                errorMessage = "no fill";
                                break;
                            case -102:
                                errorMessage = "fetch ad timeout";
                                break;
                            case -103:
                                errorMessage = "no network";
                                break;
                            default:
                                errorMessage = "unknown error";
                                break;
                        }
                        log("interstitial failed to load: " + errorMessage);

                        interstitialFailedToLoad();
                    }
                };

                // Both listeners are attached before show is called, so events from this show
                // reach them.
                interstitialAd.setAdLoadListener(adLoadListener);

                AppLovinAdDisplayListener adDisplayListener = new AppLovinAdDisplayListener() {
                    @Override
                    public void adDisplayed(AppLovinAd ad)
                    {
                        log("interstitial displayed");
                        // Only the display event reaches native code; hiding the ad is logged and
                        // nothing more.
                        interstitialAppeared();
                    }

                    @Override
                    public void adHidden(AppLovinAd ad)
                    {
                        log("interstitial hidden");
                    }
                };

                interstitialAd.setAdDisplayListener(adDisplayListener);

                interstitialAd.show();
            }
        });
    }

    private native void interstitialAppeared();
    private native void interstitialFailedToLoad();
}
