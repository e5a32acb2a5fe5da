package com.pelsavio.safesync.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.pelsavio.safesync.service.FileBinder;

final class SyncServiceConnection implements ServiceConnection {

    private Main host;

    SyncServiceConnection(Main host) {
        this.host = host;
    }


    @Override
    public void onServiceConnected(ComponentName className,
                                   IBinder binder) {
        // This is called when the connection with the service has been
        // established, giving us the service object we can use to
        // interact with the service.
        FileBinder binderInstance = (FileBinder) binder;
        // syncService is set before serviceBound, so code that sees the flag true finds a service.
        host.syncService = binderInstance.getService();
        host.serviceBound = true;
        host.syncService.setUploadHandler(host.serviceHandler);
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // This is called when the connection with the service has been
        // unexpectedly disconnected -- that is, its process crashed.
        host.serviceBound = false;
        host.syncService = null;
    }
}
