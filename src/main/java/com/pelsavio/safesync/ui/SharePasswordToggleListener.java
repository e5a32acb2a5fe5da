/*
 * Enables the share password field exactly while the password checkbox is checked, following each
 * change of the box.
 */
package com.pelsavio.safesync.ui;

import android.widget.CompoundButton;

final class SharePasswordToggleListener implements CompoundButton.OnCheckedChangeListener {

    private Main host;

    SharePasswordToggleListener(Main host) {
        this.host = host;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        host.passwordInput.setEnabled(isChecked);
    }
}
