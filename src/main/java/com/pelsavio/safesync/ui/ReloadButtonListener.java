/*
 * Dialog click listener bound to one Main instance that calls that instance's reload() once per
 * click.
 */
package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

final class ReloadButtonListener implements DialogInterface.OnClickListener {

    private Main host;

    ReloadButtonListener(Main host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Reloads on any button; whichButton is not read.
        host.reload();
    }
}
