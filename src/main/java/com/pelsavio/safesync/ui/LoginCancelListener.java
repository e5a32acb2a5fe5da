package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

/**
 * The listener that listens to the cancel event of a Login dialog.
 *
 */
final class LoginCancelListener implements DialogInterface.OnCancelListener {
    
    /** The Login instance. */
    private Login owner;

    /**
     * The constructor of {@link LoginCancelListener}.
     * @param owner The login instance.
     */
    LoginCancelListener(Login owner) {
        this.owner = owner;
    }

    /**
     * @param dialog
     * @see android.content.DialogInterface.OnCancelListener#onCancel(
     * android.content.DialogInterface)
     */
    public final void onCancel(final DialogInterface dialog) {
        // A cancel stops the login jobs through the shared Main.sCloudApi. The dialog and owner
        // are not touched here.
        Main.sCloudApi.cancelAllTasks();
    }
}
