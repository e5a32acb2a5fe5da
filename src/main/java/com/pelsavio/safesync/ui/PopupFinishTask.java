/*
 * Timer task that posts message 1 to the popup's handler, so finish runs on the handler's thread
 * rather than the timer thread.
 */
package com.pelsavio.safesync.ui;

import android.os.Message;

import java.util.TimerTask;

final class PopupFinishTask extends TimerTask {

    private Popup host;

    PopupFinishTask(Popup host) {
        this.host = host;
    }

    @Override
    public void run() {
        Message msg = new Message();
        msg.what = 1;
        host.popupHandler.sendMessage(msg);
    }
}
