/*
 * Job that creates an account by sending a POST with the given request body through the connector,
 * then reports status 47 with the connector's return value; codes 53 and 54 are reported as 49.
 */
package com.pelsavio.safesync.task;

import android.os.Handler;

import org.apache.http.client.methods.HttpPost;

import com.pelsavio.safesync.api.CreateAccountRequest;

final class CreateUserTask extends BaseJob {

	private CreateAccountRequest body = null;

	public CreateUserTask(String jobId, Handler handler, String requestUri,
			CreateAccountRequest parameters) {
		super(jobId, handler, requestUri,null);
		request = new HttpPost(requestUri);
		this.body = parameters;
		// With notifyUi false, sendMessage delivers to the given handler even when it is not
		// DataManager.handler.
		notifyUi = false;
	}

	@Override
	public final void execute() {
		finishWithResult(47, connector.createUser((HttpPost) request, body, jobId));
	}

	@Override
	protected final void onError(JobException exc) {
		handleError(exc, 49);
	}

}
