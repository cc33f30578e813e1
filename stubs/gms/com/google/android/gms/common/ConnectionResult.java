package com.google.android.gms.common;

/*
 * Stand-in for Google Play services, a program on the device that this host does not have: only
 * the members SplashActivity calls, answering from the device's own LocationManager.
 */
public class ConnectionResult {
    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
