/*
 * Clears tasks for whichever choice TaskTabDialogSelectListener last stored in dialogChoice.
 */
package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

final class TaskTabDialogOkListener implements DialogInterface.OnClickListener {

	private TaskTab tab;
	
	TaskTabDialogOkListener(TaskTab tab) {
		this.tab = tab;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		tab.clearTasks(tab.dialogChoice);
	}

}
