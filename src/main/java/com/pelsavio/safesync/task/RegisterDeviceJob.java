/*
 * Job that registers this device under an existing account. The constructor stores the account id,
 * auth key, device id, locale and model, and execute passes them in that order with the job id.
 * The whole RegisterResponse goes back to the caller, whose code field is 0 on success.
 */
package com.pelsavio.safesync.task;

import android.os.Handler;

import org.apache.http.client.methods.HttpPost;

import com.pelsavio.safesync.api.HumyoApi;
import com.pelsavio.safesync.api.RegisterResponse;

/**
 * Registers with an existing account by POST and sends the reply as result 64 without notifying
 * the UI.
 */
final class RegisterDeviceJob extends BaseJob {
	private String accountId = null;
	private String deviceId = null;
	private String locale = null;
	private String authKey = null;
	private String model = null;

	/**
	 * The string parameters are in the same order registerWithExistAccount takes them, with the
	 * url last. Swapping two of them would still compile and send wrong values.
	 */
	public RegisterDeviceJob(String id, Handler handler, String accountId, String authKey, String deviceId, String locale, String model, String url) {
		super(id, handler, url, null);
		
		this.request = new HttpPost(url);
		this.accountId = accountId;
		this.authKey = authKey;
		this.deviceId = deviceId;
		this.locale = locale;
		this.model = model;
		this.notifyUi = false;
	}

	@Override
	public final void execute() {
		// An error status inside the reply is not turned into a JobException here; the receiver
		// must check getStatus.
		RegisterResponse postsApiResp = HumyoApi.registerWithExistAccount((HttpPost) this.request, this.accountId, this.authKey, this.deviceId, this.locale, this.model, this.jobId);
		// 64 has no name in Status, so the receiver must switch on the same bare number.
		finishWithResult(64, postsApiResp);
	}

	@Override
	protected final void onError(JobException error) {
		// 10032 is the fallback code, shared with GetHostForUserJob.
		handleError(error, 10032);
	}
}
