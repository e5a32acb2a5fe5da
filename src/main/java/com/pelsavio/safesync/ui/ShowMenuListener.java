/*
 * View click handler that opens the host's DIALOG_MENU dialog through showDialog.
 */
package com.pelsavio.safesync.ui;

import android.view.View;

final class ShowMenuListener implements View.OnClickListener {

    private Main host;

    ShowMenuListener(Main host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.showDialog(Main.DIALOG_MENU);
    }
}
