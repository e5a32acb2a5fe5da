/*
 * Dialog click listener that hides the on-screen keyboard attached to Main's renameInput field and
 * does nothing else.
 */
package com.pelsavio.safesync.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

final class MainHideSoftInputListener implements
		DialogInterface.OnClickListener {
	private Main owner;

	MainHideSoftInputListener(Main owner) {
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialog, int which) {
		InputMethodManager imm = (InputMethodManager) this.owner
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses renameInput's window token with flags 0, so no hide restriction applies.
		imm.hideSoftInputFromWindow(this.owner
				.renameInput.getWindowToken(), 0);
	}
}
