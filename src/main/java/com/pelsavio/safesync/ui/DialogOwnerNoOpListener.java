package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

/**
 * The button runs no code of its own; any closing of the dialog comes from the dialog itself.
 */
final class DialogOwnerNoOpListener implements DialogInterface.OnClickListener {
	private CreateAccountReceiver owner;

	/**
	 * The constructor of {@link DialogOwnerNoOpListener}.
	 * 
	 * @param owner
	 *            The owner of the dialog.
	 */
	DialogOwnerNoOpListener(CreateAccountReceiver owner) {
		this.owner = owner;
	}

	/**
	 * @param dialog
	 * @param which
	 * @see android.content.DialogInterface.OnClickListener#onClick(
	 *      android.content.DialogInterface, int)
	 */
	public final void onClick(DialogInterface dialog, int which) {
		// No implementation is necessary.
	}
}
