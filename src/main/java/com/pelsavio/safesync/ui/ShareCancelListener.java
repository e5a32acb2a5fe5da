/*
 * Cancel handler of the share dialog. It sets the private mShowing field, declared in the dialog's
 * superclass, to true through reflection. Any failure to find or write the field is silently
 * ignored.
 */
package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

import java.lang.reflect.Field;

final class ShareCancelListener implements DialogInterface.OnClickListener {

    private Main host;

    ShareCancelListener(Main host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            //Get the bound field from the superclass
            Field field = dialog.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);

            // ShareExpiryListener writes this same field name, false after an invalid date and
            // true otherwise.
            field.set(dialog, true);

        } catch (Exception e) {
        }
    }
}
