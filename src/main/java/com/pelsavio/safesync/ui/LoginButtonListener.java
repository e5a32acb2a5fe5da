/*
 * Handles the OK and Cancel buttons of the Login screen. OK copies the typed username and password
 * into the Login's saved fields and may apply the server address. It then either starts a login
 * behind a loading dialog or shows a toast naming the empty field. Cancel returns to Welcome only
 * when Welcome is not already active.
 */
package com.pelsavio.safesync.ui;

import android.view.View;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.util.AppConfig;

/**
 * The class is to handle click button operation.
 *
 */
final class LoginButtonListener implements View.OnClickListener {
    /** The reference to the activity. */
    private Login owner;

    /**
     * Construct the listener.
     * @param login Th activity.
     */
    LoginButtonListener(final Login login) {
        owner = login;
    }

    /**
     * Override onClick method.
     * @param view The view.
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public final void onClick(final View view) {
        int id = view.getId();
        switch (id) {
        case R.id.ok:
            owner.savedUsername = owner.usernameField.getText().toString();
            owner.savedPassword = owner.passwordField.getText().toString();
            if (AppConfig.canSetServerAddress) {
                // The address is applied before the fields are checked, so it is set even when the
                // attempt is rejected.
                Login.applyServerAddress(owner);
            }
            if (owner.savedUsername != null && owner.savedUsername.length() > 0
                    && owner.savedPassword != null && owner.savedPassword.length() > 0) {
                // The remember-me box is read only once both fields are non-empty.
                owner.rememberPassword = owner.rememberMeBox.isChecked();
                Login.showLoadingDialog(owner);
                Login.startLogin(owner);
            } else if (owner.savedUsername == null || owner.savedUsername.length() <= 0) {
                Login.showShortToast(owner, R.string.email_is_empty);
            } else if (owner.savedPassword == null || owner.savedPassword.length() <= 0) {
                Login.showShortToast(owner, R.string.password_is_empty);
            }
            break;
        case R.id.cancel:
            if (!Welcome.active) {
                owner.goToWelcome();
            }
            break;
        default:
            break;
        }
    }
}
