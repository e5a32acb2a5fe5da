/*
 * When the dialog is cancelled instead of answered with a button, the host's reload is called.
 */
package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

final class CancelReloadListener implements DialogInterface.OnCancelListener {

    private Main host;

    CancelReloadListener(Main host) {
        this.host = host;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        host.reload();
    }
}
