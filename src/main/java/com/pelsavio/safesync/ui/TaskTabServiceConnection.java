package com.pelsavio.safesync.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.pelsavio.safesync.service.FileBinder;

/**
 * Binds TaskTab to the file service and syncs the page with the service's state.
 */
final class TaskTabServiceConnection implements ServiceConnection {

	private TaskTab tab;
	
	TaskTabServiceConnection(TaskTab tab) {
		this.tab = tab;
	}
	
	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		FileBinder binder = (FileBinder)service;
		tab.service = binder.getService();
		// The handler is registered before the totals and list are read, so updates that follow
		// reach the tab.
		tab.service.registerHandler(tab.listener);
		tab.showTotalText(tab.service.getUploadTotal(), tab.service.getDownloadTotal());
		tab.refreshView();
		// A running task disables the page, and an idle service enables it.
		if (tab.service.isTaskRunning()) {
			tab.showPageDisabledView();
		} else {
			tab.showPageEnabledView();
		}
		// This is set last, after the view reflects the service.
		tab.bound = true;
		Log.d(TaskTab.TAG, "TaskTab onServiceConnected");
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		tab.bound = false;
		// The service reference is cleared when the connection drops.
		tab.service = null;
	}

}
