/*
 * Wraps an AdMob interstitial for the native game code. start builds the ad object and its
 * listener on the UI thread. showInterstitial then either shows an ad that is already loaded or
 * requests one and lets onAdLoaded show it. A show request made before start's UI-thread task has
 * run is remembered in shouldShowOnStart and replayed once started is set. Ad opening and load
 * failures are passed to the native callbacks interstitialAppeared and interstitialFailedToLoad.
 */
package com.evvelio.classicvegas2;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class AndroidAdMob {

    private Activity activity;
    private String interstitialId;
    private InterstitialAd interstitial;
    private boolean started = false;
    /**
     * Set by showInterstitial when it is called before start's UI-thread task has finished; that
     * task then calls showInterstitial again.
     */
    private boolean shouldShowOnStart = false;
    /**
     * Set when a show request had to begin a load; onAdLoaded clears it and shows the ad, so the
     * ad appears as soon as that load completes.
     */
    private boolean shouldShow = false;

    void log(final String log)
    {
    }

    public void start(Activity activity, String interstitialId)
    {
        log("starting");
        this.activity = activity;
        this.interstitialId = interstitialId;

        // The ad is created on the UI thread, so start returns before interstitial exists and
        // before started is set.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                interstitial = new InterstitialAd(activity);
                interstitial.setAdUnitId(interstitialId);

                AdListener adListener = new AdListener()
                {
                    @Override
                    public void onAdLoaded()
                    {
                        log("interstitial loaded");

                        // A load with no pending show request only caches the ad; the next
                        // showInterstitial finds it loaded and shows it at once.
                        if (shouldShow)
                        {
                            shouldShow = false;
                            interstitial.show();
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode)
                    {
                        // Codes outside the four cases leave the text empty, so the message reads
                        // "interstitial failed to load ()".
                        String errorMessage = "";
                        switch (errorCode) {
                            case AdRequest.ERROR_CODE_INTERNAL_ERROR:
                                errorMessage = "internal error"; break;
                            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                                errorMessage = "invalid request"; break;
                            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                                errorMessage = "network error"; break;
                            case AdRequest.ERROR_CODE_NO_FILL:
                                errorMessage = "no fill"; break;
                            default:
                                break;
                        }

                        log(String.format("interstitial failed to load (%s)", errorMessage));

                        interstitialFailedToLoad();
                    }

                    @Override
                    public void onAdOpened()
                    {
                        log("interstitial opened");

                        interstitialAppeared();
                    }

                    @Override
                    public void onAdClosed()
                    {
                        log("interstitial closed");
                    }

                    @Override
                    public void onAdLeftApplication() {
                        log("application left");
                    }
                };

                interstitial.setAdListener(adListener);

                // started is written under the same instance lock that showInterstitial holds
                // while it checks the flag.
                synchronized (AndroidAdMob.this)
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
     * Runs on any thread; the lock pairs the started check with the shouldShowOnStart write so a
     * request is either deferred or posted to the UI thread.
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
                // A ready ad is shown directly; otherwise a fresh request is sent and shouldShow
                // makes onAdLoaded show the result.
                if (interstitial.isLoaded())
                {
                    interstitial.show();
                }
                else
                {
                    log("interstitial not ready, loading");

                    shouldShow = true;

                    AdRequest adRequest = new AdRequest.Builder()
                            .build();
                    interstitial.loadAd(adRequest);
                }
            }
        });
    }

    private native void interstitialAppeared();
    private native void interstitialFailedToLoad();

}
