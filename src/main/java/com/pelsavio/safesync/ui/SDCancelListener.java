/*
 * Cancel button handler of the rename dialog. It only hides the soft keyboard opened for
 * renameInput, so no file is renamed.
 */
package com.pelsavio.safesync.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

final class SDCancelListener implements DialogInterface.OnClickListener {

    private SDLocalFileList host;

    SDCancelListener(SDLocalFileList host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InputMethodManager imm = (InputMethodManager) host
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The rename field's window token picks which keyboard to close. Flag 0 means no extra
        // conditions.
        imm.hideSoftInputFromWindow(host.renameInput.getWindowToken(), 0);
    }
}
