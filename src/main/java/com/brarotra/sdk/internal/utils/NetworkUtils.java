/*
 * Names the kind of the device's active network connection as one of four fixed strings, read from
 * ConnectivityManager.
 */
package com.brarotra.sdk.internal.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * @return "wifi", "mobile" or "other" for the active connection, or "none"
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network and a network that is not yet connected both count as "none", so the
        // type is only read for a live connection.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                // Any other type, such as ethernet or bluetooth, is reported as "other".
                return "other";
        }
    }
}
