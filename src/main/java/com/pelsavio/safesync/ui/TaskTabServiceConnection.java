/*
 * Connects TaskTab to the file transfer service. On bind it takes the service from the FileBinder
 * and registers tab.handler for updates. It loads the service's current upload and download lists
 * into the tab and refreshes. It shows the mode text or the pause tip, and only then sets bound.
 * On disconnect bound is cleared and tab.service becomes null.
 */
package com.pelsavio.safesync.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.pelsavio.safesync.service.FileBinder;

final class TaskTabServiceConnection implements ServiceConnection {

	private TaskTab tab;
	
	TaskTabServiceConnection(TaskTab tab) {
		this.tab = tab;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// The cast holds only when the service returns a FileBinder.
		FileBinder binder = (FileBinder)service;
		tab.service = binder.getService();
		// The handler is registered before the lists are loaded, so later updates reach the tab.
		tab.service.setMainHandler(tab.handler);
		tab.loadTasks(tab.service.getUploadList(), tab.service.getDownloadList());
		tab.refreshView();
		// A running service shows the mode text, a paused one the pause tip.
		if (tab.service.isTaskRunning()) {
			tab.updateModeText();
		} else {
			tab.onQueuePaused();
		}
		// bound is set last, after the tab holds the service and its lists.
		tab.bound = true;
		Log.d(TaskTab.tag, "TaskTab onServiceConnected");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		tab.bound = false;
		tab.service = null;
	}

}
