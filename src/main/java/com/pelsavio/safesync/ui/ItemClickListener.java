package com.pelsavio.safesync.ui;

import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {

    private Main host;

    ItemClickListener(Main host) {
        this.host = host;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position,
                            long id) {
        // itemClickEnabled blocks repeat clicks. It is cleared before anything opens, and only the
        // edit-mode file path restores it here.
        if (host.itemClickEnabled) {
            host.selectedFile = Main.access$2700(host, position);
            if (host.selectedFile == null)
                return;
            host.itemClickEnabled = false;

            if (host.selectedFile.isFolder()) {
                if (host.checkNetwork()) {
                    // The href is captured before the access calls run, so they cannot change
                    // which folder opens.
                    String folderName = host.selectedFile.getHref();
                    Main.access$5800(host);
                    Main.access$6100(host);
                    Main.access$6300(host);
                    Main.access$6500(host);
                    Main.access$6700(host);
                    Main.access$6800(host);
                    host.openFolder(folderName, host.folderHandler);
                }
            } else if (!host.editMode) {
                // Outside edit mode a file goes to access$4200; in edit mode the click only
                // re-enables clicks.
                Main.access$4200(host, host.selectedFile);
            } else {
                host.itemClickEnabled = true;
            }
        }
    }
}
