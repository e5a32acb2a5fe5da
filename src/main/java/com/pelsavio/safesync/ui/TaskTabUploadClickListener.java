package com.pelsavio.safesync.ui;

import android.view.View;

import com.hgc.homecloud.R;

/**
 * Switches the task list to uploads.
 */
final class TaskTabUploadClickListener implements View.OnClickListener {

	private TaskTab tab;
	
	TaskTabUploadClickListener(TaskTab tab) {
		this.tab = tab;
	}
	
	@Override
	public final void onClick(View v) {
		// The mode label changes only while a task runs.
		if (tab.service.isTaskRunning()) {
			tab.modeText.setText(tab.getString(R.string.upload_mode));
		}
		// Scroll positions are saved and restored per tab, as for downloads.
		if (!tab.showingUpload) {
			tab.downloadScrollPos = tab.listView.getFirstVisiblePosition();
			tab.listView.setAdapter(tab.uploadAdapter);
			tab.listView.setSelection(tab.uploadScrollPos);
			tab.showingUpload = true;
			// The button of the tab being shown is disabled.
			tab.uploadTab.setEnabled(false);
			tab.downloadTab.setEnabled(true);
			tab.emptyText.setText(tab.getResources().getString(R.string.no_upload_data));
		}
		
		tab.refreshView();
	}

}
