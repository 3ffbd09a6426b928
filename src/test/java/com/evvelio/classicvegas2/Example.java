/*
 * Runs the wrappers in one sequence, ads, Flurry, Facebook, Parse and billing, waiting with Idle
 * after each asynchronous step so the next one starts only once the callback it needs has arrived.
 * Values a reader checks by eye are printed as it goes: session flags, the player's details,
 * logged app events, the saved profile's chips and the owned products. Nothing is asserted, so the
 * run passes unless a step throws.
 */
package com.evvelio.classicvegas2;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.android.vending.billing.PlayBillingService;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start command's example (see README): launches MainActivity on Robolectric, then plays the
 * native game's part, calling each wrapper's jobs once with sample input. The engine stand-in prints
 * every native callback. Surefire runs it only when named: -Dtest=Example.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void play() throws Exception {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("MainActivity resumed: " + activity.isResumed());
        // The default billing service is installed before GoogleIAB.start binds it further down.
        PlayBillingService.install();
        System.out.printf("AndroidUtils.getTimestamp() = %.3f%n", new AndroidUtils().getTimestamp());

        AndroidAdMob adMob = new AndroidAdMob();
        adMob.start(activity, "ca-app-pub-0000000000000000/0000000000");
        adMob.showInterstitial();
        AndroidAppLovin appLovin = new AndroidAppLovin();
        appLovin.start(activity);
        appLovin.showInterstitial();
        AndroidChartboost chartboost = new AndroidChartboost();
        chartboost.start(activity, "app-id", "app-signature");
        chartboost.showInterstitial();
        // Waits only for Chartboost's callback before the analytics part starts.
        Idle.untilCall("AndroidChartboost.");

        AndroidFlurry flurry = new AndroidFlurry();
        flurry.start(activity, "FLURRY_API_KEY");
        System.out.println("Flurry session open after start: " + FlurryAgent.isSessionActive());
        flurry.stopSession();
        System.out.println("Flurry session open after stopSession: " + FlurryAgent.isSessionActive());
        flurry.startSession();
        System.out.println("Flurry session open after startSession: " + FlurryAgent.isSessionActive());

        AndroidFacebook facebook = new AndroidFacebook();
        facebook.start(activity);
        facebook.login();
        // login started the sign-in screen for a result; the test answers it with the user's
        // extras, as the screen would.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        facebook.onActivityResult(signIn.requestCode, Activity.RESULT_OK, new Intent()
                .putExtra("id", "1001").putExtra("first_name", "Ann").putExtra("email", "ann@example.com"));
        Idle.untilCall("AndroidFacebook.playerInfoLoaded");
        System.out.println("Facebook player: " + facebook.getPlayerId() + ", " + facebook.getPlayerFirstName()
                + ", " + facebook.getPlayerEmail());
        facebook.trackEvent("spin");
        facebook.trackPurchase(5);
        System.out.println("Facebook app events: " + AppEventsLogger.LOGGED);

        AndroidParse parse = new AndroidParse();
        parse.start(activity, "game", "game-client-key", ParseTest.SERVER);
        // A fresh uuid for each run lets the wait below count only the profile this run saved.
        String uuid = UUID.randomUUID().toString();
        parse.createProfile();
        parse.setProfileValue(uuid, "uuid", "string");
        parse.setProfileValue("1001", "facebookId", "string");
        parse.setProfileValue("250", "chips", "int");
        parse.saveProfile();
        // Blocks until the server holds one profile with this uuid, so the load that follows can
        // find it.
        Idle.until(() -> ParseTest.count(uuid) == 1);
        parse.loadProfile(new HashMap<>(Map.of("uuid", uuid)));
        Idle.untilCall("AndroidParse.loadProfileDidFinish");
        System.out.println("Parse profile chips: " + parse.receivedProfileInt("chips"));
        // Asks for player ids by Facebook id, with size given as a string like the other values in
        // the map.
        parse.loadPlayerIds(new HashMap<>(Map.of("facebookId", "1001", "size", "5")));
        Idle.untilCall("AndroidParse.loadPlayerIdsDidFinish");

        GoogleIAB iab = new GoogleIAB();
        iab.start(activity, "YOUR_GOOGLE_PLAY_LICENSE_KEY", new ArrayList<>(Arrays.asList("chips_100")));
        // inventory is set once the first query is done, so the owned products are read only after
        // that.
        Idle.until(() -> iab.inventory != null);
        System.out.println("Google Play owned products: " + iab.inventory.getAllOwnedSkus());
        iab.purchaseProductId("chips_100");
        // Waits for whatever GoogleIAB reports for the purchase, success or failure.
        Idle.untilCall("GoogleIAB.");
    }
}
