/*
 * Dialog click listener that closes the on-screen keyboard tied to the owning SDLocalFileList's
 * createFolderInput field.
 */
package com.pelsavio.safesync.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

final class HideSoftInputClickListener implements
    DialogInterface.OnClickListener {
	private SDLocalFileList owner;

	HideSoftInputClickListener(SDLocalFileList o) {
		this.owner = o;
	}

	/**
	 * Hides the keyboard opened for createFolderInput.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		// Looks up the input method service through the owner, which serves as the Context.
		InputMethodManager imm = (InputMethodManager) this.owner
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The window token of createFolderInput picks the window whose keyboard is hidden; flags 0
		// sets no hide restriction.
		imm.hideSoftInputFromWindow(
				this.owner.createFolderInput.getWindowToken(), 0);
	}
}
