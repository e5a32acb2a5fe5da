/*
 * Job that builds a sign-in request from three strings, signs in through HumyoApi and reports
 * event 2 with no data; codes 53 and 54 are reported as 10032.
 */
package com.pelsavio.safesync.task;

import android.os.Handler;

import org.apache.http.client.methods.HttpRequestBase;

import com.pelsavio.safesync.api.HumyoApi;

final class LoginTask extends BaseJob {
	public LoginTask(String jobId, Handler handler, String requestUri,
			Object loginInfo) {
		super(jobId, handler, requestUri, loginInfo);
		// loginInfo must be a String array with at least three elements; anything else fails here
		// with a ClassCastException or an ArrayIndexOutOfBoundsException.
		String[] userInfo = (String[]) loginInfo;
		this.request = (HttpRequestBase) HumyoApi.buildLoginRequest(requestUri,
				userInfo[0], userInfo[1], userInfo[2]);
		this.notifyUi = false;
	}

	@Override
	public final void execute() throws JobException {
		HumyoApi.signIn(this.request, jobId);
		finishWithResult(2, null);
	}

	@Override
	protected final void onError(JobException exc) {
		handleError(exc, 10032);
	}

}
