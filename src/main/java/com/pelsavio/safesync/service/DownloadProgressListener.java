/*
 * Forwards download progress to the main handler as message 8. arg1 holds the current download
 * index, arg2 the percentage and obj the byte count; nothing is sent without a main listener.
 */
package com.pelsavio.safesync.service;

import android.os.Message;

import com.pelsavio.safesync.model.ProgressListener;

final class DownloadProgressListener implements ProgressListener
{
	private FileService service;

	DownloadProgressListener(FileService service)
	{
		this.service = service;
	}
	public final void onProgress(long progress, int percentage)
	{
		if(service.hasMainListener && service.mainHandler != null)
		{
			Message msg = service.mainHandler.obtainMessage();
			msg.what = 8;
			msg.arg1 = service.downloadIndex;
			msg.arg2 = percentage;
			msg.obj = progress;
			service.mainHandler.sendMessage(msg);
		}
	}
}
