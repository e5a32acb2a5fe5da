/*
 * Job that GETs a resource, parses it as a CloudFile and records in AppPrefs whether its version
 * is above zero. It does not call finishWithResult, so success sends no message and only the
 * preference changes. A 404 becomes 10018 and other non-200 statuses become 67, while onError
 * turns codes 53 and 54 into 4.
 */
package com.pelsavio.safesync.task;

import android.os.Handler;
import android.util.Log;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;

import com.pelsavio.safesync.api.HumyoApi;
import com.pelsavio.safesync.api.CloudFile;
import com.pelsavio.safesync.api.HttpResult;
import com.pelsavio.safesync.api.JsonParser;
import com.pelsavio.safesync.util.AppPrefs;

final class GetServerVersionTask extends BaseJob {

	public GetServerVersionTask(String jobTag, Handler handler,
			String url) {
		super(jobTag, handler, url, null);
		this.request = new HttpGet(url);
	}

	@Override
	public final void execute() throws JobException, JSONException {
		HttpResult result = HumyoApi.executeRequest(request, jobId, true);
		int statusCode = result.statusCode;
		if (statusCode == HttpStatus.SC_NOT_FOUND) {
			throw new JobException(10018);
		} else if (statusCode != HttpStatus.SC_OK) {
			throw new JobException(67);
		}
		CloudFile object = JsonParser.parseFile(result.body);
		// The check is strictly greater than zero: version 1 or more sets the flag true, and 0 or
		// any negative value sets it false.
		if (object.getVersion() > 0)
			AppPrefs
					.setSevSupport(true);
		else
			AppPrefs
					.setSevSupport(false);
		Log.d("SafeSync.RunTasks","getServerVesion= " + object.getVersion());
	}

	@Override
	protected final void onError(JobException exc) {
		handleError(exc, 4);
	}

}
