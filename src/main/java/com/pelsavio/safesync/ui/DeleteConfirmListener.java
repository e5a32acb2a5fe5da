/*
 * On confirmation, passes the host's selected file to DataManager.deleteRecycleBinNode and then
 * shows the progress indicator.
 */
package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

import com.pelsavio.safesync.task.DataManager;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {

    private Main host;

    DeleteConfirmListener(Main host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        DataManager.deleteRecycleBinNode(host.selectedFile);
        host.showProgress();
    }
}
