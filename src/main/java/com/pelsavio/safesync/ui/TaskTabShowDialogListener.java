/*
 * Opens dialog 2 on the task tab when the view is clicked.
 */
package com.pelsavio.safesync.ui;

import android.view.View;

final class TaskTabShowDialogListener implements View.OnClickListener {

	private TaskTab tab;
	
	TaskTabShowDialogListener(TaskTab tab) {
		this.tab = tab;
	}
	
	@Override
	public final void onClick(View v) {
		tab.showDialog(2);
	}

}
