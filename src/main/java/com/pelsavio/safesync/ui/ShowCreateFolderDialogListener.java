package com.pelsavio.safesync.ui;

import android.view.View;

/**
 * The listener that shows the list's create folder dialog (id 1).
 *
 */
final class ShowCreateFolderDialogListener implements View.OnClickListener {

    /** The local file list. */
    private SDLocalFileList list;

    /**
     * @param list the list to set
     */
    ShowCreateFolderDialogListener(final SDLocalFileList list) {
        this.list = list;
    }

    /**
     * @param v
     */
    public final void onClick(final View v) {
        // The list must handle dialog id 1 in its dialog creation callback.
        list.showDialog(1);
    }
}
