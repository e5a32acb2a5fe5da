package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

final class FileListRefreshClickListener implements DialogInterface.OnClickListener {
    private SDLocalFileList fileList;

    FileListRefreshClickListener(SDLocalFileList fileList) {
        this.fileList = fileList;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // This button only calls SDLocalFileList.refreshList. FileListRetryClickListener does the
        // same thing.
        SDLocalFileList.refreshList(this.fileList);
    }
}
