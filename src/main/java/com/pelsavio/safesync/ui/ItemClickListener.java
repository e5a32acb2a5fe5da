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
            host.selectedFile = host.getNodeAt(position);
            if (host.selectedFile == null)
                return;
            host.itemClickEnabled = false;

            if (host.selectedFile.isFolder()) {
                if (host.checkNetwork()) {
                    // The href is captured before prepareFolderChange runs, so it cannot change
                    // which folder opens.
                    String href = host.selectedFile.getUri();
                    host.prepareFolderChange();
                    host.openFolder(href, host.folderHandler);
                }
            } else if (!host.editMode) {
                // Outside edit mode a file goes to openFile; in edit mode the click only
                // re-enables clicks.
                host.openFile(host.selectedFile);
            } else {
                host.itemClickEnabled = true;
            }
        }
    }
}
