package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

/*
 * Stand-in for the Facebook SDK, a sign-in service that can't be had here: only the members
 * LoginPage calls. The account signed in is the one the run or test hands FacebookSdk.setAccount;
 * none is built in.
 */
public class GraphRequest {
    private final AccessToken token;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Answers the requested fields of the signed-in account on the main thread. */
    public void executeAsync() {
        final JSONObject me = new JSONObject();
        try {
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                if (token.account.has(field.trim())) {
                    me.put(field.trim(), token.account.get(field.trim()));
                }
            }
        } catch (Exception e) {
            throw new FacebookException(e.toString());
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
