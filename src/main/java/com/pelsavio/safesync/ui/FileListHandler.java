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
                // The list refreshes only while the card is mounted and the message path equals
                // sdFolderPath. Updates for any other folder are dropped.
                if (SDLocalFileList.isSdCardMounted() && SDLocalFileList.sdFolderPath.equals(msg.obj)) {
                    this.fileList.populateList(this.fileList.currentDir.listFiles());
                    this.fileList.fileAdapter.notifyDataSetChanged();
                    return;
                }
                return;
            default:
                super.handleMessage(msg);
                return;
        }
    }
}
