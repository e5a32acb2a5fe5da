package com.pelsavio.safesync.ui;

import android.os.Handler;
import android.os.Message;

final class MainHandler extends Handler {

    private Main host;

    MainHandler(Main host) {
        this.host = host;
   }

    @Override
    public void handleMessage(Message msg) {
        // Base handling runs first, then every message goes to processMessage whatever its what.
        super.handleMessage(msg);

        host.processMessage(msg);
    }
}
