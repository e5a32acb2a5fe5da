package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

final class SDLogoutConfirmListener implements DialogInterface.OnClickListener {
    private SDLocalFileList fileList;

    SDLogoutConfirmListener(SDLocalFileList fileList) {
        this.fileList = fileList;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Confirming the sign-out dialog logs out and starts again from Welcome.
        this.fileList.logoutAndRestart();
    }
}
