package com.pelsavio.safesync.ui;

import android.net.Proxy;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * Monitors the data connection and logs proxy host changes.
 *
 */
final class DataConnectionListener extends PhoneStateListener {

    /** The last proxy host seen. */
    private String lastHost = "";

    /** The reference to the activity. */
    private Main owner;

    /** Constructs the listener with a reference to the activity. */
    DataConnectionListener(Main main) {
        owner = main;
    }

    @Override
    public void onDataConnectionStateChanged(int state) {
        // Only DATA_CONNECTED is handled; other connection states are ignored.
        if (TelephonyManager.DATA_CONNECTED == state) {
            // Log the proxy when its host has changed.
            String host = Proxy.getHost(owner.getApplication());
            int port = Proxy.getPort(owner.getApplication());
            // lastHost is always non-null, so equals can be called on it. A null host is stored as
            // "".
            if (!lastHost.equals(host)) {
                Log.d("SafeSync.UI.Main", "connect changed");
                if (host != null) {
                    lastHost = host;
                } else {
                    lastHost = "";
                }
                Log.d("SafeSync.UI.Main",
                    "host: " + lastHost + ", port: " + port + ", ret:"
                    + "0");
            }
        }
    }
}
