package com.pelsavio.safesync.ui;

import android.view.View;

/**
 * The listener that shows dialog 1 of the list.
 *
 */
final class ShowDialogListener2 implements View.OnClickListener {

    /** The local file list. */
    private SDLocalFileList list;

    /**
     * @param list the list to set
     */
    ShowDialogListener2(final SDLocalFileList list) {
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
