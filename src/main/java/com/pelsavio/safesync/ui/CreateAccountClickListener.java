package com.pelsavio.safesync.ui;

import android.util.Log;
import android.view.View;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.util.CountryList;

/**
 * Handles the cancel and OK buttons of the create-account form.
 */
final class CreateAccountClickListener implements View.OnClickListener {
    
    private CreateAccount account;
    
    CreateAccountClickListener(CreateAccount account) {
        this.account = account;
    }
    
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancel:
                // Cancel does nothing when the flow started from Welcome.
                if (!Welcome.fromWelcome) {
                    account.cancelAccountCreation();
                }
                break;
            case R.id.ok:
                account.email = account.emailInput.getText().toString();
                account.password = account.passwordInput.getText().toString();
                account.confirmPassword = account.confirmInput.getText().toString();
                account.firstName = account.firstNameInput.getText().toString();
                account.lastName = account.lastNameInput.getText().toString();
                
                // The country id is looked up from the spinner's display text, not from its
                // position.
                account.countryId = CountryList.lookupValue(account.countrySpinner.getSelectedItem().toString());
                Log.d("SafeSync.UI.CreateAccount", "country ID:" + account.countryId);
                // All five text fields must be non-empty before any further validation runs.
                if ((account.email == null) || (account.email.length() <= 0) || (account.password == null)
                    || (account.password.length() <= 0) || (account.confirmPassword == null)
                    || (account.confirmPassword.length() <= 0) || (account.firstName == null)
                    || (account.firstName.length() <= 0) || (account.lastName == null)
                    || (account.lastName.length() <= 0)) {
                    account.showFieldsRequiredWarning();
                } else if (account.validateInput(account.email, account.password, account.confirmPassword, account.firstName,
                    account.lastName)) {
                    account.showDialog(1);
                }
                break;
        }
    }
}
