/*
 * Bound service whose onBind always returns the one BackupBinder built with this instance;
 * onCreate records the service as its own context.
 */
package com.pelsavio.safesync.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

public class BackupService extends Service {
	
	private final IBinder binder = new BackupBinder(this);
	private Context context;
	private Handler handler = null;
	
	public IBinder onBind(Intent intent) {
		return binder;
	}
	public void onCreate() {
		super.onCreate();
		context = this;
	}
	public void onDestroy() {
		super.onDestroy();
	}
}
