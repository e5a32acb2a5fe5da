/*
 * Forwards upload progress to the main handler as message 2 with the current upload index,
 * percentage and byte count; skipped without a main listener.
 */
package com.pelsavio.safesync.service;

import android.os.Message;

import com.pelsavio.safesync.model.ProgressListener;

final class UploadProgressListener implements ProgressListener
{
	private FileService service;

	UploadProgressListener(FileService service)
	{
		this.service = service;
	}
	public final void onProgress(long progress, int percentage)
	{
		if(service.hasMainListener && service.mainHandler != null)
		{
			Message msg = service.mainHandler.obtainMessage();
			msg.what = 2;
			msg.arg1 = service.uploadIndex;
			msg.arg2 = percentage;
			msg.obj = progress;
			service.mainHandler.sendMessage(msg);
		}
	}
}
