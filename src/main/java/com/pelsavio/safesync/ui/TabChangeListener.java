package com.pelsavio.safesync.ui;

import android.widget.TabHost;

final class TabChangeListener implements TabHost.OnTabChangeListener {

    private MainTab host;

    TabChangeListener(MainTab host) {
        this.host = host;
    }

    @Override
    public void onTabChanged(String tabId) {
        // Restyles the tab indicators on every tab change; tabId is not read.
        MainTab.updateTabStyles(host);
    }
}
