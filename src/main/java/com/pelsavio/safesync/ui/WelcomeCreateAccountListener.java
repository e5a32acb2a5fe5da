/*
 * On a dialog button click, starts the CreateAccount_Web activity from the Welcome activity,
 * building the intent with the application context.
 */
package com.pelsavio.safesync.ui;

import android.content.DialogInterface;
import android.content.Intent;

final class WelcomeCreateAccountListener implements
		DialogInterface.OnClickListener
{

	private Welcome welcome;

	WelcomeCreateAccountListener(Welcome welcome)
	{
		this.welcome = welcome;
	}

	public final void onClick(DialogInterface dialog, int which)
	{
		Intent intent = new Intent(welcome.getApplicationContext(), CreateAccount_Web.class);
		welcome.startActivity(intent);
	}
}
