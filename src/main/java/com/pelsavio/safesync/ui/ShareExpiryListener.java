/*
 * Confirm handler of the share-link dialog. It builds the expiry from the date picker and rejects
 * a checked expiry earlier than now with a toast. Otherwise it requests a share link for the
 * selected file with the chosen password and expiry. The dialog's private mShowing field, reached
 * by reflection on its superclass, is set false on rejection and true on acceptance. Any
 * exception, including a missing field, is only logged.
 */
package com.pelsavio.safesync.ui;

import android.content.DialogInterface;
import android.text.InputType;
import android.util.Log;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.task.DataManager;

import java.lang.reflect.Field;
import java.util.Date;

final class ShareExpiryListener implements DialogInterface.OnClickListener {

    private Main host;

    ShareExpiryListener(Main host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            Date nowDate = new Date();
            //Get the bound field from the superclass
            Field field = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);

            // Calendar.set(year, month, day) leaves the time-of-day fields unchanged. The picker's
            // month is zero-based like Calendar's.
            host.expiryCalendar.set(host.expiryDatePicker.getYear(), host.expiryDatePicker.getMonth(),
                    host.expiryDatePicker.getDayOfMonth());
            host.shareExpires = host.expiryCalendar.getTimeInMillis();
            Log.d("SafeSync.UI.Main", "mShareExpires: " + host.shareExpires);
            Log.d("SafeSync.UI.Main", "now: " + nowDate.getTime());
            // check if date is valid
            if (host.expiryCheckBox.isChecked() && host.expiryCalendar.getTime().compareTo(nowDate) < 0) {
                host.showToast(R.string.share_expires_invalid);
                // false is written when the date is rejected.
                field.set(dialog, false);
            } else {
                field.set(dialog, true);
                // Unchecked options are sent as empty strings, never null.
                String password = "";
                String shareExpires = "";
                if (host.passwordCheckBox.isChecked()) {
                    password = host.passwordInput.getText().toString();
                    // Visible password input sends null instead of the text. Once PasswordTouchListener
                    // changes the type, the typed password is sent.
                    if (host.passwordInput.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                        password = null;
                    } else if (password != null && password.length() == 0) { // remove
                        // password
                        password = "";
                    }
                }
                if (host.expiryCheckBox.isChecked()) {
                    // Milliseconds become whole seconds by integer division: 90500 ms gives '90'.
                    shareExpires = String.valueOf(host.shareExpires / 1000);
                } // expires unit is second
                // currentAction and the progress display are set before the request is sent.
                host.currentAction = ActionType.Action_Get_Node;
                host.showProgress();
                DataManager.requestShareLink(host.selectedFile,
                        password, shareExpires);
            }
        } catch (Exception e) {
            Log.e("SafeSync.UI.Main", e.toString());
        }
    }
}
