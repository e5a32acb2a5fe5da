/*
 * Job that runs a search with a GET carrying an Accept-Language header from the device locale. It
 * parses the result into a CloudFile, appends the encoded query to its uri, and reports it as
 * event 137. It then stores the object in DataManager's cache, keyed by teamspace key and page. A
 * 404 becomes 10031, and other non-200 statuses, as well as codes 53 and 54, become 132.
 */
package com.pelsavio.safesync.task;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;

import com.pelsavio.safesync.api.HumyoApi;
import com.pelsavio.safesync.api.CloudFile;
import com.pelsavio.safesync.api.HttpResult;
import com.pelsavio.safesync.api.JsonParser;
import com.pelsavio.safesync.util.LocaleMapper;

final class SearchTask extends BaseJob {
	private String query;

	public SearchTask(String jobId, Handler handler, String requestUri,
			String queryString) {
		super(jobId, handler, requestUri, null);
		query = queryString;
		request = new HttpGet(requestUri);
		/* Set the request header language as current device UI language */
		request.addHeader(Const.ACCEPT_LANGUAGE,
				LocaleMapper.getDeviceLocale());
	}

	@Override
	public final void execute() throws JobException, JSONException {
		HttpResult result = HumyoApi.executeRequest(request, jobId, true);
		int statusCode = result.statusCode;
		Log.d("SafeSync.RunTasks", "SearchTask =" + statusCode);
		if (statusCode == HttpStatus.SC_NOT_FOUND) {
			throw new JobException(10031);
		} else if (statusCode == HttpStatus.SC_OK) {

		} else {
			throw new JobException(132);
		}
		CloudFile object = JsonParser.parseFile(result.body);
		Log.d("SafeSync.RunTasks", "Search file success");
		// The query is kept, encoded, on the result's uri, e.g. /search with query cat becomes
		// /search?q=cat. The cached copy carries it too.
		object.setUri(object.getUri() + "?q=" + Uri.encode(query));
		finishWithResult(137, object);
		// The cache write comes after finishWithResult and has no cancellation check, so a
		// cancelled search sends no message but is still cached.
		DataManager.putCache(object.getTeamspaceKey(), object.getPage(), object);
	}

	@Override
	protected final void onError(JobException exc) {
		handleError(exc, 132);
	}

}
