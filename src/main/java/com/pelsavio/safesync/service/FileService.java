/*
 * Android service that runs queued uploads and downloads, each on its own TaskQueue worker thread.
 * onStartCommand turns intents into QueuedTask entries, appended to a visible list and to the
 * matching queue. The callback and progress objects send messages to registered Handlers and
 * advance uploadIndex or downloadIndex. These indexes count finished items and also give the
 * position of the running task. Removal, cancel and clear change list, index and queue together so
 * they stay aligned. Connectivity changes and Pause/Resume intents pause the queues and resume
 * them at the current index.
 */
package com.pelsavio.safesync.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.pelsavio.safesync.api.ServerConfig;
import com.pelsavio.safesync.model.CommandCallback;
import com.pelsavio.safesync.model.DownloadTask;
import com.pelsavio.safesync.model.FileInfo;
import com.pelsavio.safesync.model.ProgressListener;
import com.pelsavio.safesync.model.ServerSession;
import com.pelsavio.safesync.model.UploadCommand;
import com.pelsavio.safesync.util.AppPrefs;

import java.util.ArrayList;

public class FileService extends Service{
	static final String LOG_TAG = FileService.class.getSimpleName();
	/**
	 * Set in onCreate and reset to null in onDestroy, giving other code a static handle to the
	 * live service.
	 */
	public static FileService instance = null;
	
	private NetworkChangeReceiver networkReceiver = new NetworkChangeReceiver(this);
	/**
	 * True while the queues may run; toggled by Pause/Resume intents and by NetworkChangeReceiver.
	 */
	boolean running = true;
	
	private final IBinder binder;
	private ServerSession client;
	
	// Upload states
	Handler uploadHandler;
	boolean hasUploadListener;
	/**
	 * Enqueued FileInfo items in order; entries line up with uploadQueue's tasks once pending
	 * removals are applied.
	 */
	ArrayList uploadList;
	/**
	 * Count of uploads finished or failed so far, so also the uploadList index of the upload in
	 * progress; advanced by UploadCallback under uploadLock.
	 */
	int uploadIndex;
	final Object uploadLock;
	private TaskQueue uploadQueue;
	private CommandCallback uploadCallback; 
	private ProgressListener uploadProgress; 
	
	// Download states
	Handler downloadHandler;
	boolean hasDownloadListener;
	ArrayList downloadList;
	/**
	 * Same role as uploadIndex for downloads, advanced by DownloadCallback under downloadLock.
	 */
	int downloadIndex;
	final Object downloadLock;
	private TaskQueue downloadQueue;
	private CommandCallback downloadCallback; 
	private ProgressListener downloadProgress;

	Handler mainHandler;
	boolean hasMainListener;

	public FileService()
	{
		// The TaskQueues built below start their worker threads here, and the workers wait until a
		// task is added.
		binder = new FileBinder(this);
		uploadHandler = null;
		hasUploadListener = false;
		downloadHandler = null;
		hasDownloadListener = false;
		mainHandler = null;
		hasMainListener = false;
		uploadList = new ArrayList();
		uploadIndex = 0;
		uploadLock = new Object();
		uploadQueue = new TaskQueue("Upload");
		uploadCallback = new UploadCallback(this);
		uploadProgress = new UploadProgressListener(this);
		downloadList = new ArrayList();
		downloadIndex = 0;
		downloadLock = new Object();
		downloadQueue = new TaskQueue("Download");
		downloadCallback = new DownloadCallback(this);
		downloadProgress = new DownloadProgressListener(this);
	}

	private synchronized void enqueueUploads(Intent input)
	{
		int imageQuality = input.getIntExtra("imageQuality",0);
		ArrayList uploadItems = input.getParcelableArrayListExtra("SelectItems");
		if(uploadItems != null)
		{
			// The list grows before the tasks are queued, so a task that starts at once finds its
			// FileInfo at uploadIndex.
			uploadList.addAll(uploadItems);
			for(Object obj : uploadItems)
			{
				QueuedTask item = new QueuedTask();
				FileInfo info = (FileInfo) obj;
				item.info = info;
				// Images get the intent's imageQuality (default 0); every other type passes -1.
				if(info.type.equals("image"))
					item.task = new UploadCommand(client, info.dstPath, info.name, info.path, uploadCallback, uploadProgress, imageQuality);
				else
					item.task = new UploadCommand(client, info.dstPath, info.name, info.path, uploadCallback, uploadProgress, -1);
				uploadQueue.add(item);
			}
		}
		// Message 1 goes out even when the intent carried no items, with obj null then.
		if(mainHandler != null)
		{
			Message msg = mainHandler.obtainMessage();
			msg.obj = uploadItems;
			msg.what = 1;
			mainHandler.sendMessage(msg);
		}
	}
	private synchronized void enqueueDownload(Intent input)
	{
		// A download intent carries a single FileInfo, not a list.
		FileInfo info = input.getParcelableExtra("SelectItems");
		if(info != null)
		{
			downloadList.add(info);
			QueuedTask item = new QueuedTask();
			item.info = info;
			item.task = new DownloadTask(client, info.path, info.name, info.url, downloadCallback, downloadProgress);
			downloadQueue.add(item);
		}
		// Message 7 is sent even if no FileInfo was found, with obj null.
		if(mainHandler != null)
		{
			Message msg = mainHandler.obtainMessage();
			msg.obj = info;
			msg.what = 7;
			mainHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Stops the service only when both finished counts equal their list sizes.
	 */
	public final void checkFinished()
	{
		if((uploadIndex == uploadList.size()) && (downloadIndex == downloadList.size()))
			stopSelf();
	}
	// Upload methods
	public final synchronized void removeUpload(int taskId)
	{
		Log.d(LOG_TAG,"cancelUploadFile " + taskId + uploadIndex);

		// With uploadIndex 3: removing task 1 moves the running item from position 3 to 2, so the
		// index drops to 2. Removing task 3 cancels the running upload. Removing task 5 only
		// touches list and queue.
		if(taskId < uploadIndex)
		{
			synchronized (uploadLock) {
				--uploadIndex;
			}
		}
		else if(taskId == uploadIndex)
		{
			uploadQueue.interruptCurrent();
		}
		// ArrayList.remove(int) removes by position; the queue only records the request and
		// applies it between tasks.
		uploadList.remove(taskId);
		uploadQueue.requestRemove(taskId);
	}
	public final void setUploadHandler(Handler handler)
	{
		hasUploadListener = true;
		uploadHandler = handler;
	}
	public final ArrayList getUploadList()
	{
		return uploadList;
	}
	// Download method
	public final synchronized void removeDownload(int taskId)
	{
		// Same index handling as removeUpload, for downloads.
		if(taskId < downloadIndex)
		{
			synchronized (downloadLock) {
				--downloadIndex;
			}
		}
		else if(taskId == downloadIndex)
		{
			downloadQueue.interruptCurrent();
		}
		downloadList.remove(taskId);
		downloadQueue.requestRemove(taskId);
	}
	public final void setDownloadHandler(Handler handler)
	{
		hasDownloadListener = true;
		downloadHandler = handler;
	}
	public final ArrayList getDownloadList()
	{
		return downloadList;
	}
	// Other method
	public final void setMainHandler(Handler handler)
	{
		hasMainListener = true;
		mainHandler = handler;
	}
	public final int getFinishedUploadCount()
	{
		return uploadIndex;
	}
	public final synchronized void cancelAllUploads()
	{
		int i = uploadIndex - 1;
		synchronized (uploadLock){
			uploadIndex = 0;
		}
		for(; i >= 0; i--)
		{
			uploadList.remove(i);
			uploadQueue.requestRemove(i);
		}
	}
	public final synchronized void clearUploads()
	{
		synchronized (uploadLock) {
			uploadIndex = 0;
		}
		uploadList.clear();
		uploadQueue.clear();
	}
	public final void pause()
	{
		// Each queue cancels a running task and hands out nothing more until resumeAt; message 13
		// reports the pause.
		uploadQueue.pause();
		downloadQueue.pause();
		if(hasMainListener && mainHandler != null){
			Message msg = mainHandler.obtainMessage(13);
			mainHandler.sendMessage(msg);		
		}
	}
	public final void resume()
	{
		// Resumes at the finished count, so a task cancelled by pause is reset, not counted, and
		// taken again from the start.
		uploadQueue.resumeAt(uploadIndex);
		downloadQueue.resumeAt(downloadIndex);
		if(hasMainListener && mainHandler != null){
			Message msg = mainHandler.obtainMessage(14);
			mainHandler.sendMessage(msg);
		}
	}
	public final int getFinishedDownloadCount()
	{
		return downloadIndex;
	}
	public final synchronized void cancelAllDownloads()
	{
		int i = downloadIndex - 1;
		synchronized (downloadLock){
			downloadIndex = 0;
		}
		for(; i >= 0; i--)
		{
			downloadList.remove(i);
			downloadQueue.requestRemove(i);
		}
	}
	public final synchronized void clearDownloads()
	{
		synchronized (downloadLock)
		{
			downloadIndex = 0;
		}
		downloadList.clear();
		downloadQueue.clear();
	}
	public final boolean isTaskRunning()
	{
		return running;
	}
	public IBinder onBind(Intent intent)
	{
		Log.d(LOG_TAG, "Bind FileService");
		return binder;
	}
	public void onCreate()
	{
		super.onCreate();
		// AppPrefs is initialised and keyed before the stored account and password are read for
		// the ServerSession.
		AppPrefs.init(this);
		AppPrefs.setCryptKey("CRYPT_KEY_PLACEHOLDER");
		client = new ServerSession(AppPrefs.getAccount(), AppPrefs.getPassword(), ServerConfig.serviceName, ServerConfig.baseUrl);
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		// Connectivity broadcasts drive automatic pause and resume through NetworkChangeReceiver;
		// it is unregistered in onDestroy.
		registerReceiver(networkReceiver,filter);
		Log.d(LOG_TAG,"FileService onCreate");
		instance = this;
	}
	public void onDestroy()
	{
		instance = null;
		// The queues are told to stop before the session they use is closed.
		uploadQueue.stop();
		downloadQueue.stop();
		client.close();
		unregisterReceiver(networkReceiver);
		super.onDestroy();
		Log.d(LOG_TAG,"FileService destroy");
	}
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Only intents whose flags equal exactly 1 are handled; any other intent, or the null one
		// a sticky restart delivers, just returns START_STICKY.
		if(intent != null && intent.getFlags() == 1)
		{
			String action = intent.getAction();
			if(action.equals("Upload"))
				enqueueUploads(intent);
			else if(action.equals("Download"))
				enqueueDownload(intent);
			else if(action.equals("Pause"))
			{
				// The running check makes repeated Pause or Resume intents no-ops.
				if(running)
				{
					pause();
					running = false;
				}
			}
			else if(action.equals("Resume"))
			{
				if(!running)
				{
					resume();
					running = true;
				}
			}
			else if(uploadIndex >= uploadList.size() && downloadIndex >= downloadList.size())
			{
				checkFinished();
			}
		}
		return Service.START_STICKY;
	}
}
