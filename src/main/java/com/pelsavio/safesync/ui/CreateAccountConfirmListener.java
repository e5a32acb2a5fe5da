/*
 * Runs when account creation is confirmed. It builds a CreateAccountRequest from the values
 * CreateAccountClickListener copied off the form, plus a subscribe flag and the device locale. It
 * clears stored cookies, hands the request to DataManager.createAccount and then shows the
 * progress indicator.
 */
package com.pelsavio.safesync.ui;

import android.content.DialogInterface;
import android.util.Log;

import com.pelsavio.safesync.api.CreateAccountRequest;
import com.pelsavio.safesync.task.DataManager;
import com.pelsavio.safesync.util.HttpManager;

import java.util.Locale;

final class CreateAccountConfirmListener implements android.content.DialogInterface.OnClickListener {
    
    private CreateAccount account;
    
    CreateAccountConfirmListener(CreateAccount account) {
        this.account = account;
    }
    
    public final void onClick(DialogInterface dialog, int which) {
        // The subscribe choice travels as the string "Y" or "N", not as a boolean.
        String subscribeAgreed = "N";
        if (account.subscribeCheckBox.isChecked()) {
            subscribeAgreed = "Y";
        }
        
        Locale locale = Locale.getDefault();
        // Language and country are joined with a hyphen, for example "en" and "US" give "en-US".
        // An empty country gives "en-".
        String strLocale = locale.getLanguage() + "-" + locale.getCountry();
        Log.d("SafeSync.UI.CreateAccount", "locale:" + strLocale);
        
        // The name and password are kept on CreateAccount before the request is sent.
        account.userName = account.inputAccount;
        account.userPassword = account.inputPassword;
        
        // A former session goes; the CreateUser reply sets the new account's session cookie.
        HttpManager.clearCookies();
        DataManager.createAccount(
            new CreateAccountRequest(account.inputAccount, account.inputPassword, account.inputFirstName,
                account.inputLastName, account.inputLocation, strLocale, subscribeAgreed));
        CreateAccount.showProgress(account);
    }
}
