package com.facebook;

import android.content.Intent;

/*
 * Stand-in for the Facebook SDK, a sign-in service that can't be had here: only the members
 * LoginPage calls. The account signed in is the one the run or test hands FacebookSdk.setAccount;
 * none is built in.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    // The stand-in's login reports straight to the callback, never through a result.
                    return false;
                }
            };
        }
    }
}
