package com.pelsavio.safesync.ui;

import android.view.View;

final class ShowSortDialogListener implements View.OnClickListener {

    private Main host;

    ShowSortDialogListener(Main host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        // Dialog id 16 must match a case in the activity's onCreateDialog.
        host.showDialog(16);
    }
}
