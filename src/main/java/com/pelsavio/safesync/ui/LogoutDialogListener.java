package com.pelsavio.safesync.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * The listener that listens to button press on the logout dialog.
 *
 */
final class LogoutDialogListener implements DialogInterface.OnClickListener {

        private PreferenceSetting setting;

        /**
         * @param setting the setting to set
         */
        LogoutDialogListener(PreferenceSetting setting) {
            this.setting = setting;
        }

        /**
         * @param dialog
         * @param which
         * @see android.content.DialogInterface.OnClickListener#onClick(
         * android.content.DialogInterface, int)
         */
        public final void onClick(final DialogInterface dialog, int which) {
            // Any button returns RESULT_OK with extra "logout" = 1, because which is not checked.
            // The listener therefore belongs only on the confirming button.
            setting.setResult(Activity.RESULT_OK,
                new Intent().putExtra("logout", 1));
            setting.finish();
        }
}
