package com.pelsavio.safesync.ui;

import android.view.View;

final class ReloadClickListener implements View.OnClickListener {

    private Main host;

    ReloadClickListener(Main host) {
        this.host = host;
    }

    @Override
    public void onClick(View v) {
        // Calls access$3300; the clicked view is not read.
        Main.access$3300(host);
    }
}
