/*
 * Receives the timer's message. what 1 finishes the popup, other values are ignored, and base
 * handling runs after the switch.
 */
package com.pelsavio.safesync.ui;

import android.os.Handler;
import android.os.Message;

final class PopupHandler extends Handler {

    private Popup host;

    PopupHandler(Popup host) {
        this.host = host;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                host.finish();
                break;
            default:
                break;
        }
        super.handleMessage(msg);
    }
}
