/*
 * Dismiss handler for Main's second download dialog; host.secondDialogCanceled decides between the
 * done path and the cancelled path.
 */
package com.pelsavio.safesync.ui;

import android.content.DialogInterface;
import android.util.Log;

final class DownloadDismissListener implements DialogInterface.OnDismissListener {

    private Main host;

    DownloadDismissListener(Main host) {
        this.host = host;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        Log.d("SafeSync.UI.Main", "onDismiss_2:" + host.secondDialogCanceled);
        if (!host.secondDialogCanceled) {
            host.onSecondDialogDone();
        } else {
            host.onSecondDialogCancelled();
            // Only the cancel path resets currentAction; the done path leaves it as it is.
            host.currentAction = ActionType.NULL;
        }
    }
}
