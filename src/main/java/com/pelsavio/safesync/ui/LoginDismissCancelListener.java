package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

/**
 * When the dialog is cancelled, dismiss it.
 *
 */
final class LoginDismissCancelListener implements DialogInterface.OnCancelListener {
    
    /** The Login instance. */
    private Login owner;

    /**
     * The constructor of {@link LoginDismissCancelListener}.
     * @param owner The login instance.
     */
    LoginDismissCancelListener(Login owner) {
        this.owner = owner;
    }

    /**
     * @param dialog
     * @see android.content.DialogInterface.OnCancelListener#onCancel(
     * android.content.DialogInterface)
     */
    public final void onCancel(final DialogInterface dialog) {
        // On cancel the dialog is dismissed explicitly. Unlike LoginCancelListener,
        // Main.sCloudApi is not told.
        dialog.dismiss();
    }
}
