/*
 * Handles the reply to the host lookup that CreateAccountReceiver requests, along with server
 * error codes. Code 1 with a matching payload stores the returned address as the server host,
 * rebuilds the URLs and saves the host. It then records login state, waits one second, opens the
 * main tab and finishes Welcome. Error codes map to toast messages, and -1 means no toast. The
 * progress dialog is dismissed after every message.
 */
package com.pelsavio.safesync.ui;

import android.os.Handler;
import android.os.Message;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.api.ServerConfig;
import com.pelsavio.safesync.task.JobPayload;
import com.pelsavio.safesync.util.AppPrefs;

final class WelcomeHandler extends Handler {
    
    private Welcome welcome;
    
    WelcomeHandler(Welcome welcome) {
        this.welcome = welcome;
    }
    
    public final void handleMessage(Message msg) {
        // Codes not changed below keep the generic network error.
        int messageId = R.string.net_error;
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                JobPayload payload = (JobPayload)msg.obj;
                // Only the reply whose name matches pendingRequestId acts. Others still end with
                // the dialog dismissed.
                if (payload != null && payload.getName() == welcome.pendingRequestId) {
                    String address = (String)payload.getData();
                    ServerConfig.hostName = address;
                    // The server URLs are rebuilt from the new host before the host is saved.
                    ServerConfig.reloadBaseUrls();
                    AppPrefs.setServerAddress(ServerConfig.hostName);
                    welcome.saveLoginState();
                    welcome.dismissProgressDialog();
                    try {
                        // This blocks the handler's thread for one second before the main tab
                        // starts.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    welcome.startMainTab();
                    welcome.finish();
                }
                // Code 1 never shows a toast, whether or not the payload matched.
                messageId = -1;
                break;
            // these codes keep the default network error message
            case 46:
            case 10001:
            case 10002:
            case 10006:
            case 10021:
                break;
            // Code 203 shows server_unavailable, and 10019 shows err_server_not_accessible.
            case 203:
                messageId = R.string.server_unavailable;
                break;
            case 10019:
                messageId = R.string.err_server_not_accessible;
                break;
            // Any code not listed shows no toast.
            default:
                messageId = -1;
                break;
        }
        // Runs for every code, including after case 1 already dismissed it.
        welcome.dismissProgressDialog();
        // Resource ids are positive, so the -1 marker skips the toast.
        if (messageId > 0) {
            welcome.showToast(messageId);
        }
    }
}
