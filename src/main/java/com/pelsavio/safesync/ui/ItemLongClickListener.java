/*
 * Long-press handler for list items. It records the node at the pressed position and copies its
 * URI, name, display size and modified time into the host's selection fields. It also notes
 * whether the node is a file. Every path returns false, so the long click is left unconsumed for
 * any other handling.
 */
package com.pelsavio.safesync.ui;

import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

    private Main host;

    ItemLongClickListener(Main host) {
        this.host = host;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View v, int position,
                                   long id) {
        host.selectedFile = host.getNodeAt(position);

        if (host.selectedFile == null) {
            // An empty position returns early and leaves the other selection fields holding their
            // earlier values.
            return false;
        }

        host.selectedHref = host.selectedFile.getUri();
        Log.d("SafeSync.UI.Main", "onItemLongClick  " + host.selectedHref);
        // One trailing slash is trimmed, so '/a/b/' becomes '/a/b'. targetFolderPath below takes
        // the untrimmed URI.
        if (host.selectedHref.endsWith("/")) {
            host.selectedHref = host.selectedHref.substring(0,
                    host.selectedHref.length() - 1);
            Log.d("SafeSync.UI.Main", "onItemLongClick2   " + host.selectedHref);
        }

        host.selectedName = host.selectedFile.getName();
        Log.d("SafeSync.UI.Main", "onItemLongClick" + host.selectedName);
        host.selectedSize = host.selectedFile.getDisplaySize();
        host.selectedModifiedTime = host.selectedFile.getDisplayModified();

        // For a folder, targetFolderPath and selectedIsFile change only when checkNetwork passes.
        // Otherwise both keep the values from an earlier selection.
        if (host.selectedFile.isFolder()) {
            // IS Folder
            if (host.checkNetwork()) {
               host.targetFolderPath = host.selectedFile.getUri();
               host.selectedIsFile = false;
            }
        } else {
           host.selectedIsFile = true;
        }

        return false;
    }
}
