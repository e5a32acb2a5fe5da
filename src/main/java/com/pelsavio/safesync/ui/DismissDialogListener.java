/*
 * Dialog button handler that only dismisses the dialog it was clicked in.
 */
package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {

    private Main host;

    DismissDialogListener(Main host) {
        this.host = host;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
