/*
 * Dialog button handler that only hides the soft keyboard tied to the host's folder-name input.
 * The typed text is not read.
 */
package com.pelsavio.safesync.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

final class HideInputListener implements DialogInterface.OnClickListener {

    private Main host;

    HideInputListener(Main host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InputMethodManager imm = (InputMethodManager) host
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The input's window token selects which window's keyboard to close. Flag 0 hides it with
        // no extra conditions.
        imm.hideSoftInputFromWindow(host.folderNameInput.getWindowToken(), 0);
    }
}
