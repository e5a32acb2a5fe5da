/*
 * Dialog button listener that does nothing, so the click only closes the dialog.
 */
package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

final class TaskTabDialogNoOpListener implements DialogInterface.OnClickListener {

	private TaskTab tab;
	
	TaskTabDialogNoOpListener(TaskTab tab) {
		this.tab = tab;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
	}

}
