/*
 * Handles messages for the SafeSync activity. Code 69 is the only one that shows a toast: a long
 * toast with the network-error text, after the product name and URL placeholders are replaced.
 * Code 1001 logs the URL response, and 68 or any other code does nothing.
 */
package com.pelsavio.safesync.ui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.api.UrlsForUserResponse;
import com.pelsavio.safesync.task.JobPayload;
import com.pelsavio.safesync.util.AppConfig;

final class SafeSyncHandler extends Handler {
    private SafeSync activity;

    SafeSyncHandler(SafeSync activity) {
        this.activity = activity;
    }

    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        boolean showToast = false;
        String toastText = "";
        Log.d("SafeSync.UI.SafeSync", "receive msg:" + msg.what);
        switch (msg.what) {
            case 68:
                showToast = false;
                break;
            case 69:
                toastText = this.activity.getString(R.string.net_error);
                showToast = true;
                break;
            case 1001:
                // Expects obj to be a JobPayload carrying a UrlsForUserResponse; any other payload
                // throws ClassCastException.
                Log.i("SafeSync.UI.SafeSync", ((UrlsForUserResponse) ((JobPayload) msg.obj).getData()).toString());
                break;
        }
        if (showToast) {
            // The product name is substituted before the URL placeholders.
            Toast.makeText(this.activity.getApplicationContext(), AppConfig.replaceUrlPlaceholders(AppConfig.replaceProductName(toastText)), Toast.LENGTH_LONG).show();
        }
    }
}
