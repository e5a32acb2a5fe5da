/*
 * Dialog click listener for Main whose handler takes no action on any button.
 */
package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

final class MainNoopClickListener implements DialogInterface.OnClickListener {
	private Main owner;

	MainNoopClickListener(Main owner) {
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialog, int which) {
	}
}
