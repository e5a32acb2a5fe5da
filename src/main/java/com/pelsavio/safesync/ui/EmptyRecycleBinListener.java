/*
 * Confirm handler for emptying the recycle bin: it starts the DataManager request and then shows
 * Main's progress indicator.
 */
package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

import com.pelsavio.safesync.task.DataManager;

final class EmptyRecycleBinListener implements DialogInterface.OnClickListener {

    private Main host;

    EmptyRecycleBinListener(Main host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Empties the recycle bin at whatever currentFolderPath holds at click time.
        DataManager.emptyRecycleBin(host.currentFolderPath);
        // showProgress runs after emptyRecycleBin returns, so the request has already been issued
        // when the indicator appears.
        host.showProgress();
    }
}
