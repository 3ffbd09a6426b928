package com.evvelio.classicvegas2;

import android.os.Bundle;

import com.apportable.activity.VerdeActivity;
import com.appsflyer.AppsFlyerLib;

public class MainActivity extends VerdeActivity
{
    // logging is disabled
    void log(String message)
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        log("onCreate");

        // Make sure we call the superclass
        super.onCreate(savedInstanceState);

        // Initialize appsFlyer
        log("initializing appsflyer");
        // Starts only after super.onCreate has set up the activity that is passed in.
        AppsFlyerLib.getInstance().startTracking(this, "YOUR_APPSFLYER_DEV_KEY");
    }
}
