/*
 * Robolectric tests for the ad and analytics wrappers. Each test starts a wrapper against a fresh
 * MainActivity and checks what reaches NativeEngine.CALLS or the library's own state. Ad callbacks
 * arrive asynchronously, so the tests wait with Idle or idle the main looper before asserting.
 * They cover showing, lifecycle forwarding, shows asked before start has finished, caching and
 * failed loads.
 */
package com.evvelio.classicvegas2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.evvelio.classicvegas2.engine.NativeEngine;
import com.flurry.android.FlurryAgent;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private Activity activity;

    @Before
    public void launch() {
        // CALLS collects the callbacks sent to the engine; clearing it first keeps one test's
        // callbacks out of the next.
        NativeEngine.CALLS.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void adMobShowsAnInterstitial() throws InterruptedException {
        AndroidAdMob adMob = new AndroidAdMob();
        adMob.start(activity, "ca-app-pub-0000000000000000/0000000000");
        adMob.showInterstitial();
        // Passes only if the AdMob callback that Idle.untilCall hands back is the appearance, not
        // a failed load.
        assertEquals("AndroidAdMob.interstitialAppeared()", Idle.untilCall("AndroidAdMob."));
    }

    @Test
    public void appLovinShowsAnInterstitial() throws InterruptedException {
        AndroidAppLovin appLovin = new AndroidAppLovin();
        appLovin.start(activity);
        appLovin.showInterstitial();
        assertEquals("AndroidAppLovin.interstitialAppeared()", Idle.untilCall("AndroidAppLovin."));
    }

    @Test
    public void chartboostShowsAnInterstitialAndFollowsTheLifecycle() throws InterruptedException {
        AndroidChartboost chartboost = new AndroidChartboost();
        chartboost.start(activity, "app-id", "app-signature");
        chartboost.onResume();
        // Each lifecycle call must be forwarded to Chartboost, whose recorded state follows the
        // last one.
        assertEquals("resumed", Chartboost.getState());
        chartboost.onPause();
        assertEquals("paused", Chartboost.getState());
        chartboost.onStop();
        assertEquals("stopped", Chartboost.getState());
        chartboost.onStart();
        assertEquals("started", Chartboost.getState());
        chartboost.showInterstitial();
        assertEquals("AndroidChartboost.interstitialAppeared()", Idle.untilCall("AndroidChartboost."));
    }

    @Test
    public void flurryOpensAndClosesSessions() {
        AndroidFlurry flurry = new AndroidFlurry();
        flurry.start(activity, "FLURRY_API_KEY");
        // start must open a session, and the stop and start calls must close and reopen it.
        assertTrue(FlurryAgent.isSessionActive());
        flurry.stopSession();
        assertFalse(FlurryAgent.isSessionActive());
        flurry.startSession();
        assertTrue(FlurryAgent.isSessionActive());
    }

    @Test
    public void showsAskedBeforeStartRanAreReplayed() throws InterruptedException {
        AndroidAdMob adMob = new AndroidAdMob();
        AndroidAppLovin appLovin = new AndroidAppLovin();
        AndroidChartboost chartboost = new AndroidChartboost();
        // Everything runs on a thread other than the main one, so each show may be asked before
        // its wrapper's start has finished.
        Thread engine = new Thread(() -> {
            adMob.start(activity, "ca-app-pub-0000000000000000/0000000000");
            adMob.showInterstitial();
            appLovin.start(activity);
            appLovin.showInterstitial();
            chartboost.start(activity, "app-id", "app-signature");
            chartboost.showInterstitial();
        });
        engine.start();
        engine.join();
        // Compared as sets because the three wrappers may report in any order.
        Idle.until(() -> NativeEngine.CALLS.size() >= 3);
        assertEquals(new HashSet<>(Arrays.asList("AndroidAdMob.interstitialAppeared()",
                "AndroidAppLovin.interstitialAppeared()", "AndroidChartboost.interstitialAppeared()")),
                new HashSet<>(NativeEngine.CALLS));
    }

    @Test
    public void chartboostResumeBeforeStartRanIsNotForwarded() throws InterruptedException {
        AndroidChartboost chartboost = new AndroidChartboost();
        // The state is set to stopped first, so a forwarded resume would show as a change.
        Chartboost.onStop(activity);
        Thread engine = new Thread(() -> chartboost.start(activity, "app-id", "app-signature"));
        engine.start();
        engine.join();
        // The main looper is not idled between the join and this call, so the resume comes before
        // start's main-thread work has run and must not reach Chartboost.
        chartboost.onResume();
        assertEquals("stopped", Chartboost.getState());
    }

    @Test
    public void adMobShowsOnceForTwoAsksDuringOneLoadThenShowsTheCachedAd() throws InterruptedException {
        AndroidAdMob adMob = new AndroidAdMob();
        adMob.start(activity, "ca-app-pub-0000000000000000/0000000000");
        adMob.showInterstitial();
        adMob.showInterstitial();
        // Idling runs the queued work: the two asks made during one load must yield a single
        // appearance.
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(Arrays.asList("AndroidAdMob.interstitialAppeared()"), NativeEngine.CALLS);
        // A third ask, made after the load finished, is shown from the cached ad and gives a
        // second callback.
        adMob.showInterstitial();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(2, NativeEngine.CALLS.size());
    }

    @Test
    public void failedLoadsReachTheEngine() throws Exception {
        // Removing the AppLovin key from the manifest metadata makes its load fail; AdMob and
        // Chartboost get empty ids to the same end.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.remove("applovin.sdk.key");
        AndroidAdMob adMob = new AndroidAdMob();
        adMob.start(activity, "");
        adMob.showInterstitial();
        AndroidAppLovin appLovin = new AndroidAppLovin();
        appLovin.start(activity);
        appLovin.showInterstitial();
        AndroidChartboost chartboost = new AndroidChartboost();
        chartboost.start(activity, "", "");
        chartboost.showInterstitial();
        Idle.until(() -> NativeEngine.CALLS.size() >= 3);
        // A list this time, so the failures must arrive in the order the wrappers were asked.
        assertEquals(Arrays.asList("AndroidAdMob.interstitialFailedToLoad()", "AndroidAppLovin.interstitialFailedToLoad()",
                "AndroidChartboost.interstitialFailedToLoad()"), NativeEngine.CALLS);
    }
}
