package com.pelsavio.safesync.ui;

import android.view.View;

import com.hgc.homecloud.R;

/**
 * The listener that listens to press on the refresh button.
 *
 */
final class RefreshClickListener implements View.OnClickListener {

    /** The local file list. */
    private SDLocalFileList list;

    /**
     * @param list the list to set
     */
    RefreshClickListener(final SDLocalFileList list) {
        this.list = list;
    }

    /**
     * @param v
     */
    public final void onClick(final View v) {
        // listFiles returns null when currentDir cannot be listed, and populateList
        // then receives null.
        // The adapter is notified only after the reload, so the view shows the new entries.
        list.populateList(list.currentDir.listFiles());
        list.fileAdapter.notifyDataSetChanged();
        list.showToastMessage(R.string.freshbutton_showhint);
    }
}
