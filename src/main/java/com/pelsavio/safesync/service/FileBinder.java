/*
 * Binder returned by FileService.onBind; bound clients call getService to reach the service
 * directly.
 */
package com.pelsavio.safesync.service;

import android.os.Binder;

public final class FileBinder extends Binder{

	private FileService service;

	public FileBinder(FileService service)
	{
		this.service = service;
	}
	public final FileService getService()
	{
		return service;
	}
}
