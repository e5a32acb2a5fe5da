/*
 * Job that sends a GET to the host-lookup url and passes the returned server string to
 * finishWithResult.
 */
package com.pelsavio.safesync.task;

import android.os.Handler;

import org.apache.http.client.methods.HttpGet;

import com.pelsavio.safesync.api.HumyoApi;

/**
 * Looks up the server host for the user; result 1 carries the host string, and the UI is not
 * notified.
 */
final class GetHostForUserJob extends BaseJob {
	public GetHostForUserJob(String id, Handler handler, String getHostForUserUrl) {
		super(id, handler, getHostForUserUrl, null);
		// The GET replaces BaseJob's request, and execute relies on that cast.
		this.request = new HttpGet(getHostForUserUrl);
		this.notifyUi = false;
	}

	@Override
	public final void execute() throws JobException {
		String newServer = HumyoApi.getHostForUser((HttpGet) this.request, this.jobId);
		finishWithResult(1, newServer);
	}

	@Override
	protected final void onError(JobException error) {
		// Failures fall back to code 10032, the same code RegisterDeviceJob uses.
		handleError(error, 10032);
	}
}
