package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

/**
 * The listener that listens to the buttons on a dialog and does nothing.
 *
 */
final class NoOpDialogListener implements DialogInterface.OnClickListener {

    /** The Login activity. */
    private Login owner;

    /**
     * The constructor of {@link NoOpDialogListener}.
     * @param owner The login instance.
     */
    NoOpDialogListener(Login owner) {
        // This listener fills a dialog button slot that needs no action. The owner reference is
        // only held.
        this.owner = owner;
    }

    /**
     * @param dialog
     * @param which
     * @see android.content.DialogInterface.OnClickListener#onClick(
     * android.content.DialogInterface, int)
     */
    public final void onClick(final DialogInterface dialog, final int which) {
        // No implementation is necessary.
    }
}
