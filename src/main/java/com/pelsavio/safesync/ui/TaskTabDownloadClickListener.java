/*
 * Switches the task screen to the download list. It saves the upload scroll position, swaps the
 * adapter, restores the download scroll position, flips which button is enabled and updates the
 * empty-view text.
 */
package com.pelsavio.safesync.ui;

import android.view.View;

import com.hgc.homecloud.R;

final class TaskTabDownloadClickListener implements View.OnClickListener {

	private TaskTab tab;
	
	TaskTabDownloadClickListener(TaskTab tab) {
		this.tab = tab;
	}
	
	@Override
	public final void onClick(View v) {
		// The mode label changes only while the service is running. This needs tab.service, which
		// TaskTabServiceConnection sets once bound.
		if (tab.service.isTaskRunning()) {
			tab.modeText.setText(tab.getString(R.string.download_mode));
		}
		// Already in download mode, only refreshView runs.
		if (tab.uploadMode) {
			tab.uploadScrollPos = tab.listView.getFirstVisiblePosition();
			tab.listView.setAdapter(tab.downloadAdapter);
			tab.listView.setSelection(tab.downloadScrollPos);
			tab.uploadMode = false;
			tab.uploadButton.setEnabled(true);
			tab.downloadButton.setEnabled(false);
			tab.emptyView.setText(tab.getResources().getString(R.string.no_download_data));
		}
		
		tab.refreshView();
	}

}
