/*
 * View click handler that makes a tap act like the back key by calling the host's onKeyDown.
 */
package com.pelsavio.safesync.ui;

import android.view.KeyEvent;
import android.view.View;

final class BackClickListener implements View.OnClickListener {

    private Main host;

    BackClickListener(Main host) {
        this.host = host;
    }

    @Override
    public void onClick(View arg0) {
        // The event argument is null, so onKeyDown gets only the key code from this path.
        host.onKeyDown(KeyEvent.KEYCODE_BACK, null);
    }
}
