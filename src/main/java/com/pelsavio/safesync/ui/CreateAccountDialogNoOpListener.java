/*
 * Dialog button listener whose click does nothing, so pressing the button only closes the dialog.
 * The stored CreateAccount is never read.
 */
package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

final class CreateAccountDialogNoOpListener implements DialogInterface.OnClickListener {

	private CreateAccount account;
	
	CreateAccountDialogNoOpListener(CreateAccount account) {
		this.account = account;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
	}

}
