package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

final class FileListRefreshClickListener implements DialogInterface.OnClickListener {
    private SDLocalFileList fileList;

    FileListRefreshClickListener(SDLocalFileList fileList) {
        this.fileList = fileList;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // This button only calls SDLocalFileList.deleteSelectedFile. FileListRetryClickListener
        // does the same thing.
        this.fileList.deleteSelectedFile();
    }
}
