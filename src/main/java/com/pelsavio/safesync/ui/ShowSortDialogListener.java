/*
 * View click handler that opens the host's DIALOG_SORT dialog through showDialog.
 */
package com.pelsavio.safesync.ui;

import android.view.View;

final class ShowSortDialogListener implements View.OnClickListener {

    private Main host;

    ShowSortDialogListener(Main host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        host.showDialog(Main.DIALOG_SORT);
    }
}
