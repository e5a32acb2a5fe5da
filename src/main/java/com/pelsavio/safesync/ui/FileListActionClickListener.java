package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

final class FileListActionClickListener implements DialogInterface.OnClickListener {
    private SDLocalFileList fileList;

    FileListActionClickListener(SDLocalFileList fileList) {
        this.fileList = fileList;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Confirming the dialog runs whatever action SDLocalFileList has stored as pending.
        this.fileList.logoutAndRestart();
    }
}
