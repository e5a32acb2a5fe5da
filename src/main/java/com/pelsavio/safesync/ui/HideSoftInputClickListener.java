package com.pelsavio.safesync.ui;

import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

final class HideSoftInputClickListener implements
    DialogInterface.OnClickListener {
	private SDLocalFileList owner;

	HideSoftInputClickListener(SDLocalFileList o) {
		this.owner = o;
	}

	/**
	 * Hides the keyboard opened for createFolderInput. "input_method" is the name of the input
	 * method system service.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		InputMethodManager imm = (InputMethodManager) this.owner
				.getSystemService("input_method");
		imm.hideSoftInputFromWindow(
				this.owner.createFolderInput.getWindowToken(), 0);
	}
}
