package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

import com.pelsavio.safesync.task.DataManager;

final class RemoveItemListener implements DialogInterface.OnClickListener {

    private Main host;

    RemoveItemListener(Main host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Reloads whatever currentFolderPath holds at click time; no item is removed here.
        DataManager.loadFolder(host.currentFolderPath);
        host.showProgress();
    }
}
