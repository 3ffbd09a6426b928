/*
 * Robolectric tests for AndroidFacebook. Each test starts it on a fresh MainActivity, signs in by
 * answering the sign-in activity through logIn, and checks the engine callbacks, the player fields
 * and the logged app events. Logout and onDestroy run after each test, so a signed-in user does
 * not carry into the next one.
 */
package com.evvelio.classicvegas2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evvelio.classicvegas2.engine.NativeEngine;
import com.facebook.AccessToken;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;

import java.util.Arrays;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    private Activity activity;
    private AndroidFacebook facebook;

    @Before
    public void start() {
        // Cleared so that only this test's callbacks are compared.
        NativeEngine.CALLS.clear();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        facebook = new AndroidFacebook();
        facebook.start(activity);
    }

    @After
    public void stop() {
        facebook.logout();
        facebook.onDestroy();
    }

    /** Logs in and answers the sign-in screen as a user would: resultCode, and the user's extras. */
    private void logIn(int resultCode, String id, String firstName, String email) {
        facebook.login();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        // Fails early if login did not start the sign-in activity.
        assertEquals(LoginManager.SIGN_IN, signIn.intent.getAction());
        Intent answer = new Intent();
        // id and first_name go in together; a null id gives an answer with no user.
        if (id != null) answer.putExtra("id", id).putExtra("first_name", firstName);
        if (email != null) answer.putExtra("email", email);
        facebook.onActivityResult(signIn.requestCode, resultCode, answer);
    }

    @Test
    public void loginAndLogout() throws InterruptedException {
        logIn(Activity.RESULT_OK, "1001", "Ann", "ann@example.com");
        // The login callback that Idle.last returns must be a success.
        assertEquals("AndroidFacebook.loginSucceeded()", Idle.last("AndroidFacebook.login"));
        assertTrue(facebook.loggedIn());
        facebook.logout();
        assertEquals("AndroidFacebook.logoutFinished()", Idle.last("AndroidFacebook.logout"));
        assertFalse(facebook.loggedIn());
    }

    @Test
    public void playerInfoHoldsTheSignedInUser() throws InterruptedException {
        logIn(Activity.RESULT_OK, "1001", "Ann", "ann@example.com");
        Idle.untilCall("AndroidFacebook.playerInfoLoaded");
        assertEquals("1001", facebook.getPlayerId());
        assertEquals("Ann", facebook.getPlayerFirstName());
        assertEquals("ann@example.com", facebook.getPlayerEmail());
    }

    @Test
    public void appEventsAreLogged() {
        AppEventsLogger.LOGGED.clear();
        facebook.trackEvent("spin");
        facebook.trackPurchase(5);
        facebook.onPause();
        facebook.onResume();
        // Order matters: onPause and onResume are logged as deactivateApp and activateApp, after
        // the two tracked events.
        assertEquals(Arrays.asList("event spin", "purchase 5 USD", "deactivateApp", "activateApp"), AppEventsLogger.LOGGED);
    }

    @Test
    public void aCancelledOrEmptySignInIsNoLogin() {
        logIn(Activity.RESULT_CANCELED, null, null, null);
        logIn(Activity.RESULT_OK, null, null, null);
        // A cancelled screen reports loginCancelled, while an OK answer without a user reports
        // loginFailed; neither one logs in.
        assertEquals(Arrays.asList("AndroidFacebook.loginCancelled()", "AndroidFacebook.loginFailed()"), NativeEngine.CALLS);
        assertFalse(facebook.loggedIn());
    }

    @Test
    public void anExpiredTokenCountsAsLoggedOut() {
        Bundle user = new Bundle();
        user.putString("id", "1001");
        // A token that expired a second ago must not count as logged in.
        AccessToken.setCurrentAccessToken(new AccessToken(user, new Date(System.currentTimeMillis() - 1000)));
        assertFalse(facebook.loggedIn());
    }

    @Test
    public void aResponseWithoutEmailKeepsTheEmail() throws InterruptedException {
        logIn(Activity.RESULT_OK, "1001", "Ann", "ann@example.com");
        Idle.untilCall("AndroidFacebook.playerInfoLoaded");
        // Cleared so the wait below sees only the second login's callback.
        NativeEngine.CALLS.clear();
        logIn(Activity.RESULT_OK, "1002", "Bob", null);
        Idle.untilCall("AndroidFacebook.playerInfoLoaded");
        assertEquals("1002", facebook.getPlayerId());
        // The second answer has no email, so the id changes but the first user's email stays.
        assertEquals("ann@example.com", facebook.getPlayerEmail());
    }

    @Test
    public void afterDestroyTokenChangesNoLongerReachTheEngine() {
        logIn(Activity.RESULT_OK, "1001", "Ann", "ann@example.com");
        // Idled so the login's callbacks are delivered before onDestroy and are cleared with the
        // rest.
        shadowOf(activity.getMainLooper()).idle();
        facebook.onDestroy();
        NativeEngine.CALLS.clear();
        facebook.logout();
        shadowOf(activity.getMainLooper()).idle();
        // After onDestroy, the logout must reach no engine callback.
        assertTrue(NativeEngine.CALLS.isEmpty());
    }
}
