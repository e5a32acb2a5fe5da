package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

final class ReloadCancelListener implements DialogInterface.OnClickListener {

    private Main host;

    ReloadCancelListener(Main host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Reloads on any button; whichButton is not read.
        host.reload();
    }
}
