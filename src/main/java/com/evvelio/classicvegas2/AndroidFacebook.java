/*
 * Connects the game to Facebook login, profile data and app event logging. start creates the SDK
 * state, callback manager, logger, token and profile trackers and the login callback on the UI
 * thread; the other methods expect that task to have run. login opens the permission request, and
 * the result comes back through onActivityResult into callbackManager and on to the native login
 * callbacks. A new access token triggers a profile fetch, the profile tracker then calls
 * loadPlayerInfo, and its Graph request fills the cached player fields before calling
 * playerInfoLoaded. A token that becomes null reports logoutFinished.
 */
package com.evvelio.classicvegas2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AndroidFacebook {
    private Activity activity;
    private CallbackManager callbackManager;
    private AccessTokenTracker accessTokenTracker;
    private ProfileTracker profileTracker;
    /**
     * The player fields stay null until a Graph response with an id arrives; a response without
     * first_name or email leaves that field at its earlier value.
     */
    private String playerId = null;
    private String playerFirstName = null;
    private String playerEmail = null;
    private AppEventsLogger logger;

    void log(final String log)
    {
    }

    public void start(Activity activity)
    {
        log("starting");
        this.activity = activity;

        // Everything that later calls use (callbackManager, logger, trackers) is created inside
        // this task, so those fields are null until it runs.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                FacebookSdk.sdkInitialize(activity.getApplicationContext());
                callbackManager = CallbackManager.Factory.create();
                logger = AppEventsLogger.newLogger(activity);

                accessTokenTracker = new AccessTokenTracker() {
                    @Override
                    protected void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
                        log("AccessTokenTracker onCurrentAccessTokenChanged");
                        log("currentAccessToken: " + currentAccessToken);

                        // A non-null token starts a profile fetch, which reaches loadPlayerInfo
                        // through the profile tracker; a null token means logged out.
                        if (currentAccessToken != null)
                            Profile.fetchProfileForCurrentAccessToken();
                        else
                            logoutFinished();
                    }
                };

                profileTracker = new ProfileTracker() {
                    @Override
                    protected void onCurrentProfileChanged(Profile oldProfile, Profile currentProfile) {
                        log("ProfileTracker onCurrentProfileChanged");
                        log("currentProfile: " + currentProfile);

                        // A null profile is ignored, so clearing the profile does not reset the
                        // cached player fields.
                        if (currentProfile != null)
                            loadPlayerInfo();
                    }
                };

                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        log("LoginManager onSuccess");
                        log("loginResult: " + loginResult);
                        loginSucceeded();
                    }

                    @Override
                    public void onCancel() {
                        log("LoginManager onCancel");
                        loginCancelled();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        log("LoginManager onError");
                        log("exception: " + exception);
                        loginFailed();
                    }
                });

                log("started");
            }
        });
    }

    public void loadPlayerInfo()
    {
        log("loadPlayerInfo");

        // Uses the current access token; the response is handled asynchronously and
        // playerInfoLoaded fires only after the id has been stored.
        GraphRequest request = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        log("player info loaded");
                        log("response: " + response.toString());

                        // A null object or a missing id stops parsing, and playerInfoLoaded is
                        // called only when the id was read.
                        try {
                            playerId = object.getString("id");
                            log("playerId: " + playerId);
                            if (object.has("first_name")) {
                                playerFirstName = object.getString("first_name");
                                log("playerFirstName: " + playerFirstName);
                            }
                            if (object.has("email")) {
                                playerEmail = object.getString("email");
                                log("playerEmail: " + playerEmail);
                            }

                            playerInfoLoaded();
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                        catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                });

        // Limits the response to the three fields read in the callback above.
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,first_name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        log("onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // The login callback registered in start is reached only through this call, so the
        // activity's results have to be passed in here.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void onPause()
    {
        log("onPause");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                AppEventsLogger.deactivateApp(activity);
            }
        });
    }

    public void onResume()
    {
        log("onResume");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                AppEventsLogger.activateApp(activity);
            }
        });
    }

    public void onDestroy()
    {
        log("onDestroy");
        // Both trackers come from start's task, so this depends on start having run.
        accessTokenTracker.stopTracking();
        profileTracker.stopTracking();
    }

    public void login()
    {
        log("login");

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                // email is requested along with the public profile so the Graph request can return
                // it.
                List<String> permissions = Arrays.asList("public_profile", "email");
                LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
            }
        });
    }

    public void logout()
    {
        log("logout");
        // Clearing the login leaves the token tracker seeing a null token, and that is what calls
        // logoutFinished; this method calls no native callback itself.
        LoginManager.getInstance().logOut();
    }

    public boolean loggedIn()
    {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // An expired token counts as logged out even though it is not null.
        return accessToken != null && !accessToken.isExpired();
    }

    public String getPlayerId()
    {
        return playerId;
    }

    public String getPlayerFirstName()
    {
        return playerFirstName;
    }

    public String getPlayerEmail()
    {
        return playerEmail;
    }

    public void trackEvent(String name)
    {
        log("trackEvent: " + name);
        logger.logEvent(name);
    }

    public void trackPurchase(int dollars)
    {
        log("trackPurchase: " + String.valueOf(dollars));
        // Whole dollars are logged as a USD amount, e.g. 5 becomes a purchase of 5 USD.
        logger.logPurchase(BigDecimal.valueOf(dollars), Currency.getInstance("USD"));
    }

    private native void loginSucceeded();
    private native void loginCancelled();
    private native void loginFailed();
    private native void logoutFinished();
    private native void playerInfoLoaded();
}
