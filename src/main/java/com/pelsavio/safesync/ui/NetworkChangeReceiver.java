/*
 * Refreshes the main screen's network state on each broadcast. It skips the work while checks are
 * paused, or when the monitor's current type still equals the cached static Main.networkType.
 */
package com.pelsavio.safesync.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class NetworkChangeReceiver extends BroadcastReceiver {
    private Main mainActivity;

    NetworkChangeReceiver(Main main) {
        this.mainActivity = main;
    }

    public final void onReceive(Context context, Intent intent) {
        if (!this.mainActivity.networkCheckPaused) {
            int currentNetworkType = this.mainActivity.networkMonitor.getNetworkType();
            if (Main.networkType != currentNetworkType) {
                Main.refreshNetworkState(this.mainActivity);
            }
        }
    }
}
