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
        this.fileList.boundService = ((FileBinder) service).getService();
        this.fileList.serviceBound = true;
        // Registration goes through boundService, so the field must be assigned before this call.
        this.fileList.boundService.registerCallback(this.fileList.callback);
    }

    public final void onServiceDisconnected(ComponentName arg0) {
        // After a disconnect, boundService is null. Check serviceBound before using it.
        this.fileList.serviceBound = false;
        this.fileList.boundService = null;
    }
}
