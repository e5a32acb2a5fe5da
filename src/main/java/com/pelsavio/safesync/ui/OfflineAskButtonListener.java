package com.pelsavio.safesync.ui;

import android.os.Message;
import android.view.View;

final class OfflineAskButtonListener implements View.OnClickListener {

    private OfflineAsk host;

    OfflineAskButtonListener(OfflineAsk host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        // Static callbackHandler must already be set; 115 is queued before finish() is requested.
        Message msg = OfflineAsk.callbackHandler.obtainMessage();
        msg.what = 115;
        OfflineAsk.callbackHandler.sendMessage(msg);
        host.finish();
    }
}
