package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

/**
 * The OK button of the carrier dialog 999: the start goes on into the app.
 */
final class VerizonDialogOkListener implements DialogInterface.OnClickListener
{

	private SafeSync sync;

	VerizonDialogOkListener(SafeSync sync)
	{
		this.sync = sync;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		sync.launchNextScreen();
	}
}
