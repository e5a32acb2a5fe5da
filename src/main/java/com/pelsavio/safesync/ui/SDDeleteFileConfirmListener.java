package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

final class SDDeleteFileConfirmListener implements DialogInterface.OnClickListener {
    private SDLocalFileList fileList;

    SDDeleteFileConfirmListener(SDLocalFileList fileList) {
        this.fileList = fileList;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // This button only calls SDLocalFileList.deleteSelectedFile. SDDeleteFolderConfirmListener
        // does the same thing.
        this.fileList.deleteSelectedFile();
    }
}
