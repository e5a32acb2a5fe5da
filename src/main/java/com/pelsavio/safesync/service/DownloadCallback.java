/*
 * Completion callback for queued downloads. It reports each outcome to the FileService handlers
 * that are set, then advances the shared downloadIndex under downloadLock, so later messages and
 * lookups use the next list position.
 */
package com.pelsavio.safesync.service;

import android.os.Message;
import android.util.Log;

import com.pelsavio.safesync.model.CommandCallback;
import com.pelsavio.safesync.model.FileInfo;

final class DownloadCallback implements CommandCallback
{
	private FileService service;

	DownloadCallback(FileService service)
	{
		this.service = service;
	}
	public final void onSuccess()
	{
		if(service.hasMainListener && service.mainHandler != null)
			service.mainHandler.sendEmptyMessage(9);

		// Fires only when the finished item is the last in downloadList, e.g. index 2 of a 3-entry
		// list.
		if(service.downloadIndex + 1 == service.downloadList.size() && service.hasUploadListener && service.uploadHandler != null)
		{
			service.uploadHandler.sendEmptyMessage(2);
		}
		
		if(service.hasDownloadListener && service.downloadHandler != null)
		{
			// Read before the increment below, so downloadIndex still names the item that just
			// finished.
			String path = ((FileInfo)service.downloadList.get(service.downloadIndex)).path;
			Message msg = service.downloadHandler.obtainMessage(1,path);
			service.downloadHandler.sendMessage(msg);
		}
		synchronized (service.downloadLock)
		{
			++service.downloadIndex;
		}
		Log.d(FileService.LOG_TAG,"mCurrDownloadId = " + service.downloadIndex);
	}
	public final void onFailure(String errorMessage)
	{
		if(service.hasMainListener && service.mainHandler != null)
		{
			Message msg = service.mainHandler.obtainMessage();
			msg.what = 11;
			// arg1 is the failed item's index; the increment after it still moves the queue past
			// the failed entry.
			msg.arg1 = service.downloadIndex;
			msg.obj = errorMessage;
			service.mainHandler.sendMessage(msg);
		}
		synchronized (service.downloadLock)
		{
			++service.downloadIndex;
		}
		Log.d(FileService.LOG_TAG,"mCurrDownloadId = " + service.downloadIndex);
	}
}
