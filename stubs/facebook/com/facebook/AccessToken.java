package com.facebook;

import org.json.JSONObject;

/*
 * Stand-in for the Facebook SDK, a sign-in service that can't be had here: only the members
 * LoginPage calls. The account signed in is the one the run or test hands FacebookSdk.setAccount;
 * none is built in.
 */
public class AccessToken {
    final JSONObject account;

    public AccessToken(JSONObject account) {
        this.account = account;
    }

    /** The token of the account FacebookSdk holds now, or null when none is signed in. */
    public static AccessToken current() {
        return FacebookSdk.getAccount() == null ? null : new AccessToken(FacebookSdk.getAccount());
    }
}
