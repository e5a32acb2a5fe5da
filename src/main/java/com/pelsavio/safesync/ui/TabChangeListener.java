package com.pelsavio.safesync.ui;

import android.widget.TabHost;

final class TabChangeListener implements TabHost.OnTabChangeListener {

    private MainTab host;

    TabChangeListener(MainTab host) {
        this.host = host;
    }

    @Override
    public void onTabChanged(String tabId) {
        // Calls access$000 on every tab change; tabId is not read.
        MainTab.access$000(host);
    }
}
