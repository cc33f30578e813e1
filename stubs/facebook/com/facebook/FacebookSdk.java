package com.facebook;

import android.content.Context;

import org.json.JSONObject;

/*
 * Stand-in for the Facebook SDK, a sign-in service that can't be had here: only the members
 * LoginPage calls. The account signed in is the one the run or test hands FacebookSdk.setAccount;
 * none is built in.
 */
public final class FacebookSdk {
    private static JSONObject account;

    public static void sdkInitialize(Context context) {
    }

    /** The device's Facebook account (id, name, gender, picture, email), or null for none. */
    public static void setAccount(JSONObject profile) {
        account = profile;
    }

    static JSONObject getAccount() {
        return account;
    }
}
