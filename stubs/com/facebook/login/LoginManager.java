package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

/**
 * Stand-in for Facebook's login manager (a sign-in service that can't be reached here). Login starts
 * the sign-in screen (SIGN_IN) for a result. RESULT_OK with the user's "id" (and "first_name",
 * "email") extras signs that user in for an hour; RESULT_CANCELED cancels; RESULT_OK without an id
 * is an error.
 */
public class LoginManager {
    public static final String SIGN_IN = "com.facebook.SIGN_IN";
    public static final int REQUEST_CODE = 7001;
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() { return INSTANCE; }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else if (data == null || data.getStringExtra("id") == null) {
                callback.onError(new FacebookException("the sign-in screen returned no user"));
            } else {
                AccessToken token = new AccessToken(data.getExtras(), new Date(System.currentTimeMillis() + 3600000L));
                AccessToken.setCurrentAccessToken(token);
                callback.onSuccess(new LoginResult(token));
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(SIGN_IN).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
