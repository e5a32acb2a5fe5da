/*
 * A dialog click handler with an empty body, so a click has no effect beyond what the dialog
 * itself does.
 */
package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

final class WelcomeDismissListener implements
		DialogInterface.OnClickListener
{

	@SuppressWarnings("unused")
	private Welcome welcome;

	WelcomeDismissListener(Welcome welcome)
	{
		this.welcome = welcome;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
	}
}
