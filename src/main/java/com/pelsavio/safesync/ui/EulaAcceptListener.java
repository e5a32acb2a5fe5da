/*
 * Accept-button handler on the EULA screen: it stores acceptance in AppPrefs, then has SafeSync
 * move on to the next screen.
 */
package com.pelsavio.safesync.ui;

import android.view.View;

import com.pelsavio.safesync.util.AppPrefs;

final class EulaAcceptListener implements View.OnClickListener
{

	private SafeSync sync;
	
	EulaAcceptListener(SafeSync sync)
	{
		this.sync = sync;
	}
	
	public final void onClick(View v)
	{
		// Acceptance is recorded before launchNextScreen() runs, so it is already set there.
		AppPrefs.setEulaAccept(true);
		sync.launchNextScreen();
	}
}
