/*
 * Routes Main to its done or cancelled handling when the loading progress dialog closes, choosing
 * by firstDialogCanceled, which cancelCurrentTask sets.
 */
package com.pelsavio.safesync.ui;

import android.content.DialogInterface;
import android.util.Log;

final class LoadingDismissListener implements DialogInterface.OnDismissListener {

    private Main host;

    LoadingDismissListener(Main host) {
        this.host = host;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reads firstDialogCanceled, mirroring DownloadDismissListener. The cancelled path also resets
        // currentAction to NULL.
        Log.d("SafeSync.UI.Main", "onDismiss_1:" + host.firstDialogCanceled);
        // onFirstDialogCancelled clears the flag again, so the next dismissal takes the done path
        // unless that dialog is cancelled too.
        if (!host.firstDialogCanceled) {
            host.onFirstDialogDone();
        } else {
            host.onFirstDialogCancelled();
            host.currentAction = ActionType.NULL;
        }
    }
}
