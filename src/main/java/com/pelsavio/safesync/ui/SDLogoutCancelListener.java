/*
 * Cancel handler for the logout dialog; its click does nothing, so the dialog itself closes
 * without signing out.
 */
package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

final class SDLogoutCancelListener implements DialogInterface.OnClickListener {
    private SDLocalFileList fileList;

    SDLogoutCancelListener(SDLocalFileList fileList) {
        this.fileList = fileList;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
