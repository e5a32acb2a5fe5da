/*
 * Switches the task screen to the upload list. It saves the download scroll position, swaps the
 * adapter, restores the upload scroll position, flips which button is enabled and updates the
 * empty-view text.
 */
package com.pelsavio.safesync.ui;

import android.view.View;

import com.hgc.homecloud.R;

final class TaskTabUploadClickListener implements View.OnClickListener {

	private TaskTab tab;
	
	TaskTabUploadClickListener(TaskTab tab) {
		this.tab = tab;
	}
	
	@Override
	public final void onClick(View v) {
		// The mode label changes only while the service is running. This needs tab.service, which
		// TaskTabServiceConnection sets once bound.
		if (tab.service.isTaskRunning()) {
			tab.modeText.setText(tab.getString(R.string.upload_mode));
		}
		// Already in upload mode, only refreshView runs.
		if (!tab.uploadMode) {
			tab.downloadScrollPos = tab.listView.getFirstVisiblePosition();
			tab.listView.setAdapter(tab.uploadAdapter);
			tab.listView.setSelection(tab.uploadScrollPos);
			tab.uploadMode = true;
			tab.uploadButton.setEnabled(false);
			tab.downloadButton.setEnabled(true);
			tab.emptyView.setText(tab.getResources().getString(R.string.no_upload_data));
		}
		
		tab.refreshView();
	}

}
