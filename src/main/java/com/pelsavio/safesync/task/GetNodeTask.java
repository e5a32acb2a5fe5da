/*
 * Job that fetches one node with a GET, parses the body into a CloudFile and reports it as event
 * 131. A 404 becomes code 10031 and any other non-200 status becomes 4. In onError, codes 53 and
 * 54 are also turned into 4, while code 52 is dropped and no message is sent.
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

final class GetNodeTask extends BaseJob {
	
	private int nodeEvent ;
	public GetNodeTask(String jobId, Handler handler, String url) {
		super(jobId, handler, url, null);
		this.request = new HttpGet(url);
		this.nodeEvent = 131 ;
	}
	
	@Override
	public final void execute() throws JobException, JSONException {
		HttpResult result = HumyoApi.executeRequest(this.request, jobId, true);
		int statusCode = result.statusCode;
		Log.d("SafeSync.RunTasks", "GetNodeTask status: " +statusCode) ;
		if (statusCode == HttpStatus.SC_NOT_FOUND) {
			throw new JobException(10031);
		}else  if (statusCode != HttpStatus.SC_OK) {
			throw new JobException(4);
		}
		CloudFile file = JsonParser.parseFile(result.body);
		Log.d("SafeSync.RunTasks", "Get node succeed");
		// The event code is the one stored in the constructor, so success always reports 131.
		finishWithResult(this.nodeEvent, file);
	}

	@Override
	protected final void onError(JobException exc) {
		handleError(exc, 4);
		
	}

}
