package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

/**
 * The listener that listens to the button in a dialog.
 * Dismiss the dialog when the button is pressed.
 *
 */
final class DialogDismissListener implements DialogInterface.OnClickListener {

    private Login owner;

    /**
     * The constructor of {@link DialogDismissListener}.
     * @param owner The login instance.
     */
    DialogDismissListener(Login owner) {
        this.owner = owner;
    }

    /**
     * @param dialog
     * @param what
     * @see android.content.DialogInterface.OnClickListener#onClick(
     * android.content.DialogInterface, int)
     */
    public final void onClick(final DialogInterface dialog, final int what) {
        // Any button of the dialog dismisses it. The button index what and the owner play no part.
        dialog.dismiss();
    }
}
