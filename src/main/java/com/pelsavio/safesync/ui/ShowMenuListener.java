package com.pelsavio.safesync.ui;

import android.view.View;

final class ShowMenuListener implements View.OnClickListener {

    private Main host;

    ShowMenuListener(Main host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        // Dialog id 4 must match a case in the activity's onCreateDialog.
        host.showDialog(4);
    }
}
