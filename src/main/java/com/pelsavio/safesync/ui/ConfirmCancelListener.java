/*
 * Dialog button handler that asks the host to cancel its current task when the button is pressed.
 */
package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

final class ConfirmCancelListener implements DialogInterface.OnClickListener {

    private Main host;

    ConfirmCancelListener(Main host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        host.cancelCurrentTask();
    }
}
