/*
 * Completion callback for queued uploads. Each outcome goes to the main and upload handlers, then
 * uploadIndex is advanced under uploadLock. The next upload's messages and list lookups then use
 * the next position.
 */
package com.pelsavio.safesync.service;

import android.os.Message;
import android.util.Log;

import com.pelsavio.safesync.model.CommandCallback;
import com.pelsavio.safesync.model.FileInfo;

final class UploadCallback implements CommandCallback
{
	private FileService service;

	UploadCallback(FileService service)
	{
		this.service = service;
	}
	public final void onSuccess()
	{
		if(service.hasMainListener && service.mainHandler != null)
			service.mainHandler.sendEmptyMessage(3);
		
		if(service.hasUploadListener && service.uploadHandler != null)
		{
			String path = ((FileInfo)service.uploadList.get(service.uploadIndex)).dstPath;
			Message msg = service.uploadHandler.obtainMessage(1);
			msg.obj = path;
			// arg1 marks the last upload: with 3 entries, indexes 0 and 1 send 0 and index 2 sends
			// 1.
			if(service.uploadIndex + 1 != service.uploadList.size())
				msg.arg1 = 0;
			else
				msg.arg1 = 1;
			service.uploadHandler.sendMessage(msg);
		}
		synchronized (service.uploadLock) {
			++service.uploadIndex;
		}
		Log.d(FileService.LOG_TAG,"mCurrUploadId = " + service.uploadIndex);
	}
	public final void onFailure(String errorMessage)
	{
		if(service.hasMainListener && service.mainHandler != null)
		{
			Message msg = service.mainHandler.obtainMessage();
			msg.what = 5;
			// arg1 is the failed upload's index; the increment below counts the failure as
			// finished so the queue moves on.
			msg.arg1 = service.uploadIndex;
			msg.obj = errorMessage;
			service.mainHandler.sendMessage(msg);
		}
		synchronized (service.uploadLock){
			++service.uploadIndex;
		}
		Log.d(FileService.LOG_TAG,"mCurrUploadId = " + service.uploadIndex);
	}
}
