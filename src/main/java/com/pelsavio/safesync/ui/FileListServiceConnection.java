package com.pelsavio.safesync.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pelsavio.safesync.service.FileBinder;

final class FileListServiceConnection implements ServiceConnection {
    private SDLocalFileList fileList;

    FileListServiceConnection(SDLocalFileList fileList) {
        this.fileList = fileList;
    }

    public final void onServiceConnected(ComponentName className, IBinder service) {
        this.fileList.fileService = ((FileBinder) service).getService();
        this.fileList.serviceBound = true;
        // Registration goes through fileService, so the field must be assigned before this call.
        this.fileList.fileService.setDownloadHandler(this.fileList.updateHandler);
    }

    public final void onServiceDisconnected(ComponentName arg0) {
        // After a disconnect, fileService is null. Check serviceBound before using it.
        this.fileList.serviceBound = false;
        this.fileList.fileService = null;
    }
}
