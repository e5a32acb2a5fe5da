/*
 * Dialog button handler that only hides the soft keyboard tied to the host's search input. No
 * search is started.
 */
package com.pelsavio.safesync.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

final class HideKeyboardListener implements DialogInterface.OnClickListener {

    private Main host;

    HideKeyboardListener(Main host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InputMethodManager imm = (InputMethodManager) host
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // The search field's window token selects the keyboard to close. Flag 0 means no special
        // hide conditions.
        imm.hideSoftInputFromWindow(host.searchInput.getWindowToken(), 0);
    }
}
