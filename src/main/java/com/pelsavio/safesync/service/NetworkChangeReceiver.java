/*
 * Receives connectivity broadcasts and pauses FileService when the network is lost and resumes it
 * when the network is back. service.running ensures each change of state acts only once.
 */
package com.pelsavio.safesync.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelsavio.safesync.util.NetworkStatus;

final class NetworkChangeReceiver extends BroadcastReceiver{
	
	private NetworkStatus networkChecker;
	private FileService service;
	
	NetworkChangeReceiver(FileService service)
	{
		this.service = service;
	}
	public final void onReceive(Context context, Intent intent)
	{
		Log.d(FileService.LOG_TAG,"onReceive");
		// NetworkStatus is built lazily from the first broadcast's context.
		if(networkChecker == null)
			networkChecker = new NetworkStatus(context);
		if(networkChecker.isNetworkAvailable() && !service.running){
			service.running = true;
			service.resume();
		}
		else if(!networkChecker.isNetworkAvailable() && service.running){
			service.running = false;
			service.pause();
		}
	}
}
