package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

/**
 * Deletes the pending item once the user confirms.
 */
final class MainConfirmListener implements DialogInterface.OnClickListener {

	private Main main;
	
	MainConfirmListener(Main main) {
		this.main = main;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		main.deleteItems(main.pendingItem);
	}

}
