/*
 * Dialog button handler with an empty body, so pressing its button runs no code of its own.
 */
package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {

    private Main host;

    NoOpClickListener(Main host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
