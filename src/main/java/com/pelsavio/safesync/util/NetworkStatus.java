/*
 * Reports whether the network can be used right now by reading the active network from
 * ConnectivityManager on each call, and takes the wifi-only setting from AppPrefs into account.
 * AppPrefs.init must have run before isNetworkAvailable is called.
 */
package com.pelsavio.safesync.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkStatus {

    private Context context;

    public NetworkStatus(Context context) {
        this.context = context;
    }

    /**
     * Returns null when there is no context, no connectivity service or no active network; the
     * public methods then report false or -1.
     */
    private NetworkInfo getNetworkInfo() {
        if (context == null) {
            return null;
        }

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return null;
        }

        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null) {
            return info;
        }

        return null;
    }

    public final boolean isNetworkAvailable() {
        NetworkInfo info = getNetworkInfo();

        boolean result = false;
        if (info != null) {
            // With wifi-only turned on, an active mobile connection is reported as unavailable.
            if (AppPrefs.isWifiOnly()) {
                if (isWifi()) {
                    result = info.isAvailable();
                }
            } else {
                result = info.isAvailable();
            }
        }

        return result;
    }

    public final boolean isWifi() {
        NetworkInfo info = getNetworkInfo();
        if (info == null) {
            return false;
        }
        // Compares the type name case-insensitively instead of using the numeric type.
        return info.getTypeName().equalsIgnoreCase("WIFI");
    }

    /**
     * The ConnectivityManager type of the active network, or -1 when there is none.
     */
    public final int getNetworkType() {
        NetworkInfo info = getNetworkInfo();
        return (info == null) ? -1 : info.getType();
    }

}
