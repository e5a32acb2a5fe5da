/*
 * A dialog click listener for PreferenceSetting whose click handler performs no action on any
 * button.
 */
package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

final class CancelLogoutListener implements DialogInterface.OnClickListener {
	private PreferenceSetting owner;

	CancelLogoutListener(PreferenceSetting owner) {
		this.owner = owner;
	}

	/**
	 * Ignores both the dialog and the button index.
	 */
	public final void onClick(DialogInterface dialog, int which) {
	}
}
