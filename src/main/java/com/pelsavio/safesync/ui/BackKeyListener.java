package com.pelsavio.safesync.ui;

import android.view.KeyEvent;
import android.view.View;

/**
 * The listener that listens to press on the back key displayed on the screen. 
 *
 */
final class BackKeyListener implements View.OnClickListener {

    /** The local file list. */
    private SDLocalFileList list;

    /**
     * @param list the list to set
     */
    BackKeyListener(final SDLocalFileList list) {
        this.list = list;
    }

    /**
     * @param v
     */
    public final void onClick(final View v) {
        // A null KeyEvent is passed, so the list's onKeyDown must not read the event for
        // KEYCODE_BACK.
        list.onKeyDown(KeyEvent.KEYCODE_BACK, null);
    }
}
