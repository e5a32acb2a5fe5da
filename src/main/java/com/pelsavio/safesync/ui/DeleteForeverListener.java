/*
 * Confirm-button handler that deletes main.pendingItem. It reads the field at click time, so
 * pendingItem must be set before the dialog can be confirmed.
 */
package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

/**
 * Deletes the pending item once the user confirms.
 */
final class DeleteForeverListener implements DialogInterface.OnClickListener {

	private Main main;
	
	DeleteForeverListener(Main main) {
		this.main = main;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		main.deleteItems(main.pendingItem);
	}

}
