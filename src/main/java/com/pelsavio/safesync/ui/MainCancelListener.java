package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

final class MainCancelListener implements DialogInterface.OnCancelListener {

    private Main host;

    MainCancelListener(Main host) {
        this.host = host;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Same call as ConfirmCancelListener, so cancelling matches pressing that button.
        host.cancelCurrentTask();
    }
}
