/*
 * On confirm, removes the selected row from the list for the current mode, either upload or
 * download. It updates that adapter and then tells the service to drop the same index.
 * selectedPosition is the index TaskTabHandler stores from message 4 or 10. The local list and the
 * service must stay aligned index for index.
 */
package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

final class TaskTabDeleteConfirmListener implements DialogInterface.OnClickListener {

	private TaskTab tab;
	
	TaskTabDeleteConfirmListener(TaskTab tab) {
		this.tab = tab;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (tab.uploadMode) {
			tab.uploadList.remove(tab.selectedPosition);
			tab.uploadAdapter.notifyDataSetChanged();
			tab.service.removeUpload(tab.selectedPosition);
		} else {
			tab.downloadList.remove(tab.selectedPosition);
			tab.downloadAdapter.notifyDataSetChanged();
			tab.service.removeDownload(tab.selectedPosition);
		}
		tab.refreshView();
	}

}
