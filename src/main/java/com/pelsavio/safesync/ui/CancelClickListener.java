package com.pelsavio.safesync.ui;

import android.app.Activity;
import android.view.View;

/**
 * The listener that listens to press on the cancel button.
 *
 */
final class CancelClickListener implements View.OnClickListener {

    private LocalFileList list;

    CancelClickListener(LocalFileList list) {
        this.list = list;
    }

    /**
     * @param v
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public final void onClick(final View v) {
        // The result is set before finish so the caller receives RESULT_CANCELED with no data
        // intent.
        list.setResult(Activity.RESULT_CANCELED);
        list.finish();
    }
}
