/*
 * On click, sets the stored EULA acceptance to false and finishes the SafeSync activity.
 */
package com.pelsavio.safesync.ui;

import android.view.View;

import com.pelsavio.safesync.util.AppPrefs;

final class ExitOnClickListener implements View.OnClickListener
{

	private SafeSync sync;
	
	ExitOnClickListener(SafeSync sync)
	{
		this.sync = sync;
	}

	public final void onClick(View v)
	{
		AppPrefs.setEulaAccept(false);
		sync.finish();
	}
	
}
