/*
 * Stores the index of the chosen dialog item in dialogChoice, where the OK listener reads it.
 */
package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

final class TaskTabDialogSelectListener implements DialogInterface.OnClickListener {

	private TaskTab tab;
	
	TaskTabDialogSelectListener(TaskTab tab) {
		this.tab = tab;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		tab.dialogChoice = which;
	}

}
