package com.facebook.login;

import com.facebook.AccessToken;

/** Stand-in for Facebook's login result: the new token. */
public class LoginResult {
    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) { this.accessToken = accessToken; }

    @Override
    public String toString() { return "LoginResult{user " + accessToken.getUserId() + "}"; }
}
