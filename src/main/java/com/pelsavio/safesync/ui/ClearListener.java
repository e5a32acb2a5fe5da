package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

final class ClearListener implements DialogInterface.OnClickListener {

    private Main host;

    ClearListener(Main host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // sCloudApi is the shared DataManager; this cancels the jobs cancelAllTasks tracks.
        Main.sCloudApi.cancelAllTasks();
   }
}
