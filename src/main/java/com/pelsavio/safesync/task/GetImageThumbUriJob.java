/*
 * Job that fetches a thumbnail URI for an image and writes it into the FileInfo2 passed as
 * carrier. A non-200 reply fails with code 130. On success the parsed URI and the ready flag are
 * set on that same object, which is then sent as result 129.
 */
package com.pelsavio.safesync.task;

import android.os.Handler;
import android.util.Log;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;

import com.pelsavio.safesync.api.FileInfo2;
import com.pelsavio.safesync.api.HttpResult;
import com.pelsavio.safesync.api.HumyoApi;
import com.pelsavio.safesync.api.JsonParser;

final class GetImageThumbUriJob extends BaseJob {
	private FileInfo2 imageInfo = null;;
	
	public GetImageThumbUriJob(String key, Handler handler, String url, Object carrier) {
		super(key, handler, url, carrier);
		
		Log.d("SafeSync.RunTasks", "GetImageThumbUri jobURL: " + url);
		this.request = new HttpGet(url);
		
		// The carrier must be a FileInfo2: any other type throws ClassCastException here, and a
		// null carrier fails later in execute.
		this.imageInfo = (FileInfo2) carrier;
	}

	@Override
	public final void execute() throws JobException, JSONException {
		HttpResult result = HumyoApi.executeRequest(this.request, this.jobId, true);
		if (result.statusCode != 200)
			throw new JobException(130);
		
		String thumbUri = JsonParser.parseNodeUrl(result.body);
        Log.d("SafeSync.RunTasks", "get thumb uri success = " + thumbUri);
        imageInfo.thumbnailUri = thumbUri;
        imageInfo.thumbnailReady = true;

        finishWithResult(129, imageInfo);
	}

	@Override
	protected final void onError(JobException error) {
		handleError(error, 130);
	}
}
