/*
 * Robolectric checks that the launcher starts MainActivity with AppsFlyer set up, and that the
 * timestamp keeps fractions of a second.
 */
package com.evvelio.classicvegas2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.appsflyer.AppsFlyerProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    @Test
    public void mainActivityStartsAndTracksWithAppsFlyer() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent must name MainActivity, and the activity built from it must reach
        // resumed.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(MainActivity.class, launch).setup().get().isResumed());
        // The dev key is read back through AppsFlyerProperties, so it must have been set during
        // setup.
        assertEquals("YOUR_APPSFLYER_DEV_KEY", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.AF_KEY));
    }

    @Test
    public void timestampKeepsTheMilliseconds() {
        AndroidUtils utils = new AndroidUtils();
        double before = System.currentTimeMillis() / 1000.0;
        double timestamp = utils.getTimestamp();
        // The lower bound catches truncation: with before at 1000.250, a timestamp cut to whole
        // seconds would give 1000.0 and fail. The upper bound allows up to a second between the
        // two reads.
        assertTrue(timestamp >= before && timestamp - before < 1);
    }
}
