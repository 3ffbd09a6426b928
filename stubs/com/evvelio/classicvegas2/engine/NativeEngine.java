/*
 * Under Robolectric, each @Implementation method here runs in place of the same-named method of
 * the wrapper named in its @Implements, so a callback into the game goes no further. It only
 * prints one line, such as AndroidParse.loadProfileDidFinish(true, false), and appends it to
 * CALLS.
 */
package com.evvelio.classicvegas2.engine;

import com.evvelio.classicvegas2.AndroidAdMob;
import com.evvelio.classicvegas2.AndroidAppLovin;
import com.evvelio.classicvegas2.AndroidChartboost;
import com.evvelio.classicvegas2.AndroidFacebook;
import com.evvelio.classicvegas2.AndroidParse;
import com.evvelio.classicvegas2.GoogleIAB;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the native game's side of the JNI bridge. Each nested class is the Robolectric
 * shadow of one wrapper (listed in robolectric.properties): its callbacks print one line with the
 * class, name and arguments, and add that line to CALLS.
 */
public class NativeEngine {
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<String>());

    static void call(Object wrapper, String name, Object... args) {
        String line = wrapper.getClass().getSimpleName() + "." + name + "("
                + Arrays.deepToString(args).replaceAll("^\\[|\\]$", "") + ")";
        System.out.println(line);
        CALLS.add(line);
    }

    @Implements(AndroidAdMob.class)
    public static class AdMob {
        @RealObject AndroidAdMob wrapper;

        @Implementation
        protected void interstitialAppeared() { call(wrapper, "interstitialAppeared"); }

        @Implementation
        protected void interstitialFailedToLoad() { call(wrapper, "interstitialFailedToLoad"); }
    }

    @Implements(AndroidAppLovin.class)
    public static class AppLovin {
        @RealObject AndroidAppLovin wrapper;

        @Implementation
        protected void interstitialAppeared() { call(wrapper, "interstitialAppeared"); }

        @Implementation
        protected void interstitialFailedToLoad() { call(wrapper, "interstitialFailedToLoad"); }
    }

    @Implements(AndroidChartboost.class)
    public static class Chartboost {
        @RealObject AndroidChartboost wrapper;

        @Implementation
        protected void interstitialAppeared() { call(wrapper, "interstitialAppeared"); }

        @Implementation
        protected void interstitialFailedToLoad() { call(wrapper, "interstitialFailedToLoad"); }
    }

    @Implements(AndroidFacebook.class)
    public static class Facebook {
        @RealObject AndroidFacebook wrapper;

        @Implementation
        protected void loginSucceeded() { call(wrapper, "loginSucceeded"); }

        @Implementation
        protected void loginCancelled() { call(wrapper, "loginCancelled"); }

        @Implementation
        protected void loginFailed() { call(wrapper, "loginFailed"); }

        @Implementation
        protected void logoutFinished() { call(wrapper, "logoutFinished"); }

        @Implementation
        protected void playerInfoLoaded() { call(wrapper, "playerInfoLoaded"); }
    }

    @Implements(AndroidParse.class)
    public static class Parse {
        @RealObject AndroidParse wrapper;

        @Implementation
        protected void loadProfileDidFinish(boolean success, boolean found) {
            call(wrapper, "loadProfileDidFinish", success, found);
        }

        @Implementation
        protected void loadPlayerIdsDidFinish(List playerIds) {
            call(wrapper, "loadPlayerIdsDidFinish", playerIds);
        }
    }

    @Implements(GoogleIAB.class)
    public static class Billing {
        @RealObject GoogleIAB wrapper;

        @Implementation
        protected void purchaseFinished(boolean success, String message) {
            call(wrapper, "purchaseFinished", success, message);
        }
    }
}
