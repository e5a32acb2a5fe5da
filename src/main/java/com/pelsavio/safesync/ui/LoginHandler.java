package com.pelsavio.safesync.ui;

import android.os.Handler;
import android.os.Message;

/**
 * The class is message receive handler.
 * Receive and process the message from the others.
 *
 */
final class LoginHandler extends Handler {
    /** The reference to the activity. */
    private Login owner;

    /**
     * Construct the LoginHandler.
     * @param login
     */
    LoginHandler(final Login login) {
        owner = login;
    }

    /**
     * Handle the message which sent to it.
     * @param msg The message.
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public final void handleMessage(final Message msg) {
        super.handleMessage(msg);
        // Every message is passed to Login.handleMessage on this handler's looper thread. The
        // base handleMessage adds nothing for a plain Handler.
        Login.handleMessage(owner, msg);
    }
}
