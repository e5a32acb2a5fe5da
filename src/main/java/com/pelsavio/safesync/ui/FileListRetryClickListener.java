package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

final class FileListRetryClickListener implements DialogInterface.OnClickListener {
    private SDLocalFileList fileList;

    FileListRetryClickListener(SDLocalFileList fileList) {
        this.fileList = fileList;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Retry does exactly what refresh does: it calls SDLocalFileList.deleteSelectedFile for
        // this list.
        this.fileList.deleteSelectedFile();
    }
}
