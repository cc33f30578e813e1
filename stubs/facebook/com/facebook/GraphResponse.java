package com.facebook;

/*
 * Stand-in for the Facebook SDK, a sign-in service that can't be had here: only the members
 * LoginPage calls. The account signed in is the one the run or test hands FacebookSdk.setAccount;
 * none is built in.
 */
public class GraphResponse {
    GraphResponse() {
    }
}
