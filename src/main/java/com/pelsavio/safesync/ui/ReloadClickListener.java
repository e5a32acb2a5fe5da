package com.pelsavio.safesync.ui;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {

    private Main host;

    ReloadClickListener(Main host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        // Lists the folder again; the clicked view is not read.
        host.reload();
    }
}
