package com.pelsavio.safesync.task;

import android.os.Handler;

import org.apache.http.client.methods.HttpPost;

import com.pelsavio.safesync.api.HumyoApi;
import com.pelsavio.safesync.api.RegisterResponse;

/**
 * Registers with an existing account by POST and sends the reply as result 64 without notifying
 * the UI.
 */
final class PostMetadataJob extends BaseJob {
	private String fileId = null;
	private String mimeType = null;
	private String revision = null;
	private String title = null;
	private String extra = null;

	public PostMetadataJob(String id, Handler handler, String fileId2, String mimeType2, String title2, String revision2, String extra2, String url) {
		super(id, handler, url, null);
		
		this.request = new HttpPost(url);
		this.fileId = fileId2;
		this.title = mimeType2;
		this.mimeType = title2;
		this.revision = revision2;
		this.extra = extra2;
		this.notifyUi = false;
	}

	@Override
	public final void execute() {
		// An error status inside the reply is not turned into a JobException here; the receiver
		// must check getStatus.
		RegisterResponse postsApiResp = HumyoApi.registerWithExistAccount((HttpPost) this.request, this.fileId, this.title, this.mimeType, this.revision, this.extra, this.jobId);
		finishWithResult(64, postsApiResp);
	}

	@Override
	protected final void onError(JobException error) {
		handleError(error, 10032);
	}
}
