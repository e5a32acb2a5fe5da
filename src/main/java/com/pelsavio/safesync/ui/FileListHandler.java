package com.pelsavio.safesync.ui;

import android.os.Handler;
import android.os.Message;

final class FileListHandler extends Handler {
    private SDLocalFileList fileList;

    FileListHandler(SDLocalFileList fileList) {
        this.fileList = fileList;
    }

    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // The list refreshes only while it is active and the message path equals
                // currentPath. Updates for any other folder are dropped.
                if (SDLocalFileList.isActive() && SDLocalFileList.currentPath.equals(msg.obj)) {
                    SDLocalFileList.updateFileList(this.fileList, this.fileList.currentDir.listFiles());
                    this.fileList.adapter.notifyDataSetChanged();
                    return;
                }
                return;
            default:
                super.handleMessage(msg);
                return;
        }
    }
}
