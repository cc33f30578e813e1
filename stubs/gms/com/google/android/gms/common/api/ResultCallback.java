package com.google.android.gms.common.api;

/*
 * Stand-in for Google Play services, a program on the device that this host does not have: only
 * the members SplashActivity calls, answering from the device's own LocationManager.
 */
public interface ResultCallback<R> {
    void onResult(R result);
}
