/*
 * Job that downloads a remote file into the local cache, reusing the cached copy when the server
 * answers 304. It first sends a HEAD carrying the cached entry's last-modified value. On 200, or
 * on 304 with no usable cached file, it checks device and cache space and creates a new cache
 * entry. It then replaces the request with a GET registered under the same job id and writes the
 * body into the entry's file. Finally the entry is saved with the ETag, length and MIME type, and
 * event 6 reports a LocalFileInfo.
 */
package com.pelsavio.safesync.task;

import android.os.Handler;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.Timer;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;

import com.pelsavio.safesync.api.HumyoApi;
import com.pelsavio.safesync.api.FileHeaders;
import com.pelsavio.safesync.api.FileProcessUtil;
import com.pelsavio.safesync.cache.CacheEntry;
import com.pelsavio.safesync.cache.CacheManager;
import com.pelsavio.safesync.util.AppPrefs;

final class OnlineDownloadTask extends BaseJob {
	 /**
	  * Daemon timer (true argument), so its pending timeout task does not keep the process alive.
	  */
	 private Timer timer = new Timer(true );
	 /**
	  * When true, a cache hit is reported with cached set to true; otherwise cached stays false.
	  */
	 private boolean keepProgress = false ;
	/**
	 * Builds a task that downloads the file at the given url into the cache
	 * 
	 * @param jobId
	 * @param handler
	 * @param url
	 * @param progress
	 */
	public OnlineDownloadTask(String jobId, Handler handler, String url,boolean progress) {
		super(jobId, handler, url, null);
		request = new HttpHead(url);
		this.keepProgress = progress ;
	}


	/**
	 * create download task
	 */
	@Override
	public final void execute() {
		try {
			// set data before download
			JobTimeoutTask task = new JobTimeoutTask(timer,jobId,HumyoApi.getSessionManager());
			HumyoApi.getSessionManager().setFlag(jobId, true);
			timer.schedule(task,4*1000l,6*4*1000l);
			CacheEntry entry = dataManager.cacheManager.getCacheEntry(url,
					CacheManager.TYPE_FILE);
			// With no cached entry, etag stays null and the HEAD is sent without a previous value.
			String etag = null;
			if (entry != null) // the file is cached
			{
				etag = entry.getLastModified();
			}
			LocalFileInfo info = new LocalFileInfo();
			// The suffix is looked up with its dot removed and in lower case, so .PDF is looked up
			// as pdf; an unknown suffix yields a null MIME type.
			info.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(
					FileProcessUtil.getSuffix(url).replace(".", "").toLowerCase()));
			info.markReady();
			info.setCached(false);
			FileHeaders header = HumyoApi.headFile(etag, (HttpHead) request, jobId);
			int statusCode = header.getStatusCode();

			boolean isCacheOpen = AppPrefs.isCacheModeOpened();
			
			// if the file has cache ,return the cache file
			if (statusCode == HttpStatus.SC_NOT_MODIFIED && entry != null
					&& isCacheOpen) {
				
				java.io.File cachedFile = entry.getFile();
				if( cachedFile != null && cachedFile.exists() )
				{
					info.setPath( cachedFile.getAbsolutePath() );
					if( keepProgress)
						info.setCached(true);
					else
						info.setCached(false);
					finishWithResult(6, info);
					return ;
				}
				// Reaching here with a 304 means the cached file is gone; the flow continues to a
				// full GET below, and so does a 304 when cache mode is off or there is no entry.
				Log.w("SafeSync.RunTasks", "Not modified but file doesn't exist now!");
			}
			else if (statusCode == HttpStatus.SC_NOT_FOUND) {
				throw new JobException(10007);
			} else if (statusCode != HttpStatus.SC_OK
					&& statusCode != HttpStatus.SC_NOT_MODIFIED) {
				Log.w("SafeSync.RunTasks", "ErrorCode in download file!");
				throw new JobException(Status.TRANSFER_ERROR_SERVER);
			}

			// This check comes before removeEntry, so a failure here leaves the existing cache
			// entry untouched.
			if (DataManager.isUnsetDate(header)) {
				throw new JobException(10009);
			}

			// remove old entry
			dataManager.cacheManager.removeEntry(url,
					CacheManager.TYPE_FILE);

			// The same length is checked first against device space and then against cache
			// capacity; either refusal ends the job before any new entry is created.
			long contentLength = header.getFileLength();

			// space check
			if (!DataManager.hasEnoughSpace(contentLength))
				throw new JobException(10020);

			// cache space check
			if (!dataManager.cacheManager.ensureCapacity(contentLength)) {
				Log.w("SafeSync.RunTasks", "cache has no enough space to download file");
				throw new JobException(Status.CACHE_NOT_ENOUGH);
			}
			else
			{
				 // createEntry runs only after ensureCapacity succeeds; a null entry, or an entry
				 // with a null file, is reported as a server transfer error.
				 entry = CacheManager.createEntry(url,
						CacheManager.TYPE_FILE);
			}
			

			if (entry == null) {
				Log.w("SafeSync.RunTasks", "create new cache return null!!");
				throw new JobException(Status.TRANSFER_ERROR_SERVER);
			}

			// ensure we did get a valid file here
			File file = entry.getFile();
			if (file == null) {
				Log.w("SafeSync.RunTasks", "cache return file is null");
				throw new JobException(Status.TRANSFER_ERROR_SERVER);
			}

			// The HEAD is replaced by a GET and registered again under the job id, so the registry
			// holds the request now in flight rather than the finished HEAD.
			request = new HttpGet(url);
			
			// update request tag in request registry
			requestRegistry.updateRequest(jobId, request);
			
			// perform download
			HumyoApi.downloadFile((HttpGet) request, file, handler, jobId);

			// prepare result
			info.setPath(file.getAbsolutePath());

			// now commit the file to cache
			entry.setLastModified(header.getETag());
			// The length comes from the HEAD headers, not from the bytes written. The ETag stored
			// just above is what the next run reads back as etag for its HEAD.
			entry.setContentLength(header.getFileLength());
			entry.setMimeType( info.getMimeType( ) );

			Log.d("SafeSync.RunTasks", "Online download locaPath: " + info.getPath()+" "+info.getMimeType()+" ");

			// The entry is saved only after downloadFile returns; an exception during the download
			// skips both the save and the success message.
			dataManager.cacheManager.saveEntry(url, entry);
			finishWithResult( 6 , info);
		} catch (Throwable exc) {
			throw sneakyThrow(exc);
		}
	}

	@Override
	protected final void onError(JobException exc) {
		// Unlike handleError, code 52 is not dropped here: it becomes a network transfer error and
		// 53 becomes a server transfer error, while every other code, 54 included, is sent
		// unchanged.
		int code = exc.getErrorCode();
		if( code  == 52)
			fail( Status.TRANSFER_ERROR_NETWORK );
		else if( code == 53)
			fail( Status.TRANSFER_ERROR_SERVER);
		else
			fail( code );
	}
	
	@Override
	protected final void onCleanup()
	{
		
		// This runs from run()'s finally block, before the job is removed from the session
		// manager. A cancelled download therefore still sends TRANSFER_ERROR_NETWORK, although
		// fail and finishWithResult stay silent for cancelled jobs.
		if( requestRegistry.isCancelled(jobId) ) 
		{
			Log.d("SafeSync.RunTasks", "Cancel download job!" );
			sendMessage( Status.TRANSFER_ERROR_NETWORK );
		}
		
	}

	/**
	 * Rethrows any exception unchanged, so that run() can handle it
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable exc) throws T {
		throw (T) exc;
	}

}
