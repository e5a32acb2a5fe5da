package com.pelsavio.safesync.task;

import android.os.Handler;
import android.util.Log;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;

import com.pelsavio.safesync.api.HumyoApi;
import com.pelsavio.safesync.api.HttpResult;
import com.pelsavio.safesync.api.JsonParser;
import com.pelsavio.safesync.api.UserInfo;
import com.pelsavio.safesync.util.AppPrefs;

final class GetUserInfoTask extends BaseJob {

	public GetUserInfoTask(String jobTag, Handler handler, String requestUri) {
		super(jobTag, handler, requestUri,null);
		this.notifyUi = false;
		this.request = new HttpGet(requestUri);
	}

	@Override
	public final void execute() throws JobException, JSONException {
		HttpResult result = HumyoApi.executeRequest(request, jobId, true);
		int statusCode = result.statusCode ;
		if (statusCode == HttpStatus.SC_NOT_FOUND) {
			throw new JobException(10018);
		}
		else if (statusCode != HttpStatus.SC_OK) {
			throw new JobException(69);
		}
		UserInfo userInfo = JsonParser.parseAccountInfo(result.body);
		// The preferences are written before finishWithResult, so a handler reacting to event 68
		// already reads the new values.
		AppPrefs.setHostUrl(userInfo.getHttpHost());
		AppPrefs.setHomeName(userInfo.getUri());
		AppPrefs.setSpaceUsage(userInfo.getSpaceUsage());
		AppPrefs.setSpaceQuota(userInfo.getSpaceQuota());
		Log.d("SafeSync.RunTasks", "get user infomation success");
		finishWithResult(68, userInfo.getHttpHost().replace("https://", ""));
	}

	@Override
	protected final void onError(JobException exc) {
		handleError(exc, 69);
	}

}
