/*
 * Starts Chartboost with an app id and signature on the UI thread, registers a delegate and
 * forwards activity lifecycle events to the SDK. showInterstitial uses the same started and
 * shouldShowOnStart handshake as the other ad wrappers, then asks for the "Default" location. The
 * delegate passes displays to the native interstitialAppeared and load failures to
 * interstitialFailedToLoad. onResume reaches the SDK only after start's task has set started.
 */
package com.evvelio.classicvegas2;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

public class AndroidChartboost {
    private Activity activity;
    private boolean started = false;
    private boolean shouldShowOnStart = false;

    void log(final String log)
    {
    }

    public void start(Activity activity, String appId, String appSignature)
    {
        log("starting");
        this.activity = activity;

        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                // The SDK is set up, its delegate registered and the activity reported as created
                // and started, in that order, on the UI thread.
                Chartboost.startWithAppId(activity, appId, appSignature);
                // delegate is a field initializer, so it already exists when this task runs.
                Chartboost.setDelegate(delegate);
                Chartboost.onCreate(activity);
                Chartboost.onStart(activity);

                // Set under the lock that showInterstitial holds, so a request made before this
                // point is kept in shouldShowOnStart and replayed below.
                synchronized (AndroidChartboost.this)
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
     * Unlike the other calls here, the show request is issued on the calling thread, not posted to
     * the UI thread.
     */
    public synchronized void showInterstitial()
    {
        if (!started)
        {
            shouldShowOnStart = true;
            return;
        }

        log("showing interstitial");

        Chartboost.showInterstitial("Default");
    }

    public void onStart()
    {
        log("onStart");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                Chartboost.onStart(activity);
            }
        });
    }

    public void onStop()
    {
        log("onStop");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                Chartboost.onStop(activity);
            }
        });
    }

    public void onPause()
    {
        log("onPause");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                Chartboost.onPause(activity);
            }
        });
    }

    public void onResume()
    {
        log("onResume");
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                // onResume is the only lifecycle forwarder that waits for started; before that the
                // call is logged and dropped.
                if (started) {
                    Chartboost.onResume(activity);
                }
                else {
                    log("onResume skipped");
                }
            }
        });
    }

    /**
     * Created with the object and handed to the SDK in start; only display and load failure are
     * reported to native code.
     */
    private ChartboostDelegate delegate = new ChartboostDelegate() {
        @Override
        public void didCacheInterstitial(String location)
        {
            log("interstitial cached");
        }

        @Override
        public void didDisplayInterstitial(String location)
        {
            log("interstitial did display");

            interstitialAppeared();
        }

        @Override
        public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
        {
            log("interstitial failed to cache: " + error.name());

            interstitialFailedToLoad();
        }

        @Override
        public void didDismissInterstitial(String location)
        {
            log("interstitial dismissed");
        }
    };

    private native void interstitialAppeared();
    private native void interstitialFailedToLoad();
}
