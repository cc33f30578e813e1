package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

/*
 * Stand-in for Google Play services, a program on the device that this host does not have: only
 * the members SplashActivity calls, answering from the device's own LocationManager.
 */
public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    /** The answer comes on the main thread after the caller returns, as Play services gives it. */
    public void setResultCallback(final ResultCallback<R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
