/*
 * Listener for the account-creation progress dialog: backing out of the dialog stops the pending
 * create-account work in DataManager.
 */
package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

import com.pelsavio.safesync.task.DataManager;

/**
 * Cancelling the dialog calls DataManager.cancelCreateAccount and nothing else.
 */
final class CreateAccountProgressCancelListener implements DialogInterface.OnCancelListener {

	private CreateAccount account;
	
	CreateAccountProgressCancelListener(CreateAccount account) {
		this.account = account;
	}
	
	@Override
	public final void onCancel(DialogInterface dialog) {
		DataManager.cancelCreateAccount();
	}

}
