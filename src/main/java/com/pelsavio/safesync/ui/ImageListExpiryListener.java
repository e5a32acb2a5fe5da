package com.pelsavio.safesync.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Date;

/**
 * This class listens to button pressed on the date picker dialog for
 * specifying the expires of the links to be created.
 *
 */
final class ImageListExpiryListener implements DialogInterface.OnClickListener {

    /** The reference to the activity that shows the date picker dialog. */
    private ImageList list;

    /**
     * Constructs the listener to with an activity.
     * @param list The activity that shows the date picker.
     */
    ImageListExpiryListener(final ImageList list) {
        this.list = list;
    }

    /**
     * @param dialog
     * @param which
     */
    public final void onClick(
        final DialogInterface dialog,
        final int which) {

        // Any exception, including the field lookup failing, is only logged. No message is sent
        // and the dialog flag is left untouched.
        try {

            Date now = new Date();

            // This code snippet helps to decide whether to dismiss
            // the dialog or keep on showing it.
            Field field = dialog.getClass().getSuperclass().
                getDeclaredField("mShowing");
            // "mShowing" is a private field on the dialog's superclass, so this depends on the
            // platform's dialog implementation. Writing it decides whether the press closes the
            // dialog.
            field.setAccessible(true);

            // Set target date.
            list.calendar.set(list.datePicker.getYear(), list.datePicker.getMonth(),
                    list.datePicker.getDayOfMonth());

            // Get the time in milliseconds.
            list.shareExpires = list.calendar.getTimeInMillis();

            Log.d("SafeSync.UI.ImageList", "mShareExpires: " + list.shareExpires);
            Log.d("SafeSync.UI.ImageList", "now: " + now.getTime());

            // Only year, month and day are set on calendar, and its time-of-day keeps its earlier
            // value. A date of today may therefore compare earlier or later than now.
            if (list.expiresCheck.isChecked() && (list.calendar.getTime().compareTo(now) < 0)) {
                // If the specified expires is earlier than the current time,
                // show an alert and keep the dialog,
                // otherwise dismiss it and proceed.
                list.showExpiresError();

                // Keep the dialog when the user selects an invalid expires.
                field.set(dialog, false);
            } else {
                // Dismiss the dialog.
                field.set(dialog, true);

                // Unchecked options are sent as empty strings. The password may also be sent as
                // null, as below.
                String password = "";
                String expires = "";

                // Get password.
                if (list.passwordCheck.isChecked()) {
                    password = list.passwordInput.getText().toString();
                    // When the password field has been switched to visible text input, null is
                    // sent instead of its text.
                    if (list.passwordInput.getInputType() == (
                            InputType.TYPE_CLASS_TEXT
                            | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD)) {
                        password = null;
                    } else if (password != null && password.length() == 0) {
                        password = "";
                    }
                }

                // Get expires.
                if (list.expiresCheck.isChecked()) {
                    // Sent as whole seconds as a string. For example, 86400123 ms becomes "86400".
                    expires = String.valueOf(list.shareExpires / 1000);
                }

                // Send message.
                list.message = ImageList.handler.obtainMessage();
                // The handler selects on this what code. The bundle carries the "password" and
                // "expires" keys.
                list.message.what = 20041;

                Bundle bundle = new Bundle();
                bundle.putString("password", password);
                bundle.putString("expires", expires);
                list.message.setData(bundle);

                ImageList.handler.sendMessage(list.message);

                // sendMessage only queues the message, so onShareRequested does not wait for it to
                // be handled.
                list.onShareRequested();

            }

        } catch (Exception e) {
            Log.e("SafeSync.UI.ImageList", e.toString());
        }

    }
}
