/*
 * Handler for the offline prompt activity. After base handling, a message with what 257 finishes
 * the activity and every other value is ignored.
 */
package com.pelsavio.safesync.ui;

import android.os.Handler;
import android.os.Message;

final class OfflineAskHandler extends Handler {

    private OfflineAsk host;

    OfflineAskHandler(OfflineAsk host) {
        this.host = host;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 257:
                host.finish();
                break;
            default:
                break;
        }
    }
}
