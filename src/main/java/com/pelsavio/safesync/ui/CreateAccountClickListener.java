/*
 * Handles the two buttons of the account-creation form. Cancel returns to the welcome screen, but
 * only while no Welcome screen is active. OK first copies every form value into fields on
 * CreateAccount. It then either reports missing input or, once CreateAccount.validateInput accepts
 * the values, opens dialog 1. CreateAccountConfirmListener builds its request from those copied
 * fields, so the copy must come before that step.
 */
package com.pelsavio.safesync.ui;

import android.util.Log;
import android.view.View;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.util.CountryList;

final class CreateAccountClickListener implements View.OnClickListener {
    
    private CreateAccount account;
    
    CreateAccountClickListener(CreateAccount account) {
        this.account = account;
    }
    
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                // While Welcome is active, Cancel does nothing here.
                if (!Welcome.active) {
                    account.returnToWelcome();
                }
                break;
            case R.id.ok:
                account.inputAccount = account.usernameInput.getText().toString();
                account.inputPassword = account.passwordInput.getText().toString();
                account.inputConfirmPassword = account.confirmPasswordInput.getText().toString();
                account.inputFirstName = account.firstNameInput.getText().toString();
                account.inputLastName = account.lastNameInput.getText().toString();
                
                // The location comes from the spinner's selected label, not from a text field.
                // CountryList.lookupValue turns that label into the stored value, which is logged
                // as the country ID.
                account.inputLocation = CountryList.lookupValue(account.locationSpinner.getSelectedItem().toString());
                Log.d("SafeSync.UI.CreateAccount", "country ID:" + account.inputLocation);
                // All five text fields must be non-empty. The location is not part of this check.
                if ((account.inputAccount == null) || (account.inputAccount.length() <= 0) || (account.inputPassword == null)
                    || (account.inputPassword.length() <= 0) || (account.inputConfirmPassword == null)
                    || (account.inputConfirmPassword.length() <= 0) || (account.inputFirstName == null)
                    || (account.inputFirstName.length() <= 0) || (account.inputLastName == null)
                    || (account.inputLastName.length() <= 0)) {
                    CreateAccount.showMissingInfo(account);
                } else if (CreateAccount.validateInput(account, account.inputAccount, account.inputPassword, account.inputConfirmPassword, account.inputFirstName,
                    account.inputLastName)) {
                    // Dialog 1 opens only when validateInput returns true. A false result ends the
                    // click here.
                    account.showDialog(1);
                }
                break;
        }
    }
}
