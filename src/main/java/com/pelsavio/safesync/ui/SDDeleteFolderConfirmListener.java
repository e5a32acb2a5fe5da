package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

final class SDDeleteFolderConfirmListener implements DialogInterface.OnClickListener {
    private SDLocalFileList fileList;

    SDDeleteFolderConfirmListener(SDLocalFileList fileList) {
        this.fileList = fileList;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // It does exactly what SDDeleteFileConfirmListener does: it calls deleteSelectedFile for
        // this list.
        this.fileList.deleteSelectedFile();
    }
}
