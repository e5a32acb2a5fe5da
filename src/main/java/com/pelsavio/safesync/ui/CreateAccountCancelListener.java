/*
 * Closes the account-creation web screen when its dialog is cancelled, by finishing the
 * CreateAccount_Web activity given at construction.
 */
package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

final class CreateAccountCancelListener implements DialogInterface.OnCancelListener {
    private CreateAccount_Web web;

    CreateAccountCancelListener(CreateAccount_Web web) {
        this.web = web;
    }

    public final void onCancel(DialogInterface dialog) {
        this.web.finish();
    }
}
