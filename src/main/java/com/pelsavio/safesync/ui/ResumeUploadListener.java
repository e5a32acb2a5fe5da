/*
 * Resumes Main's pending upload when the dialog is clicked. If DataManager returns a task, it
 * switches Main into upload mode and shows the upload dialog.
 */
package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

import com.pelsavio.safesync.task.DataManager;

final class ResumeUploadListener implements DialogInterface.OnClickListener {

    private Main host;

    ResumeUploadListener(Main host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A null task starts nothing: action, path and dialog 9 stay untouched.
        host.uploadTask = DataManager.resumeUpload(host.pendingUpload);
        if (host.uploadTask != null) {
            host.currentAction = ActionType.Action_Upload;
            host.uploadPath = host.pendingUpload.localPath;
            host.showDialog(Main.DIALOG_UPLOAD);
        }
    }
}
