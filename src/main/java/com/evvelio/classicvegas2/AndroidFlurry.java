/*
 * Starts Flurry analytics on the UI thread with SDK logging turned off. Initialization with the
 * API key also opens the first session. startSession and stopSession post later session starts and
 * ends to the UI thread.
 */
package com.evvelio.classicvegas2;

import android.app.Activity;

import com.flurry.android.FlurryAgent;

public class AndroidFlurry {
    private Activity activity;

    void log(final String log)
    {
    }

    public void start(Activity activity, final String apiKey)
    {
        log("starting");
        this.activity = activity;

        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                FlurryAgent.setLogEnabled(false);
                FlurryAgent.init(activity, apiKey);
                // The first session opens here, so a matching stopSession call is what closes it.
                FlurryAgent.onStartSession(activity);

                log("started");
            }
        });
    }

    public void startSession()
    {
        log("starting session");
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                FlurryAgent.onStartSession(activity);
            }
        });
    }

    public void stopSession()
    {
        log("stopping session");
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                FlurryAgent.onEndSession(activity);
            }
        });
    }

}
