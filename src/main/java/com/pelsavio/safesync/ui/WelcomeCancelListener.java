/*
 * When the Welcome dialog is cancelled, asks the shared DataManager instance to cancel all its
 * tasks.
 */
package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

import com.pelsavio.safesync.task.DataManager;

final class WelcomeCancelListener implements DialogInterface.OnCancelListener
{

	private Welcome welcome;

	WelcomeCancelListener(Welcome welcome)
	{
		this.welcome = welcome;
	}

	public final void onCancel(DialogInterface dialog)
	{
		DataManager.getInstance().cancelAllTasks();
	}
}
