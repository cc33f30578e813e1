/*
 * Checks reachability by resolving a fixed host name through DNS. The stored context is not used
 * by the check.
 */
package com.torvevio.eventoride.Utilities.Network;

import android.content.Context;

import java.net.InetAddress;

public class NetworkUtils {
    Context ctx;
    public NetworkUtils(Context mContext) {
        this.ctx = mContext;
    }

    public boolean isServerReachable() {
        boolean reachable = false;
        try {
            // The result is true exactly when this lookup returns; if it throws, the exception is
            // swallowed and false is returned.
            InetAddress ipAddr = InetAddress.getByName("google.com");
            if (!ipAddr.equals("")) {
                reachable = true;
            }

        } catch (Exception e) {

        }
        return reachable;
    }
}
