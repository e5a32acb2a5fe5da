/*
 * Enables the expiry date picker exactly while the expiry checkbox is checked, following each
 * change of the box.
 */
package com.pelsavio.safesync.ui;

import android.widget.CompoundButton;

final class ShareExpiryToggleListener implements CompoundButton.OnCheckedChangeListener {

    private Main host;

    ShareExpiryToggleListener(Main host) {
        this.host = host;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView,
                                 boolean isChecked) {
        host.expiryDatePicker.setEnabled(isChecked);
    }
}
