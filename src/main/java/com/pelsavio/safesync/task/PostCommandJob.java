/*
 * Job that posts a license request for one file through HumyoApi.getLicense and finishes with
 * result 66 carrying the parsed response; the constructor turns notifyUi off.
 */
package com.pelsavio.safesync.task;

import android.os.Handler;

import org.apache.http.client.methods.HttpPost;

import com.pelsavio.safesync.api.GetLicenseResponse;
import com.pelsavio.safesync.api.HumyoApi;

final class PostCommandJob extends BaseJob {
	private String fileId = null;
	private String mimeType = null;
	private String title = null;

	public PostCommandJob(String id, Handler handler, String fileId2, String mimeType2, String title2, String url) {
		super(id, handler, url, null);
		
		this.request = new HttpPost(url);
		this.fileId = fileId2;
		this.title = mimeType2;
		this.mimeType = title2;
		this.notifyUi = false;
	}

	@Override
	public final void execute() {
		// execute declares no checked exceptions, so getLicense can fail here only with a runtime
		// exception.
		GetLicenseResponse license = HumyoApi.getLicense((HttpPost) this.request, this.fileId, this.title, this.mimeType, this.jobId);
		finishWithResult(66, license);
	}

	@Override
	protected final void onError(JobException error) {
		// Errors go out as 10032, the code GetHostForUserJob and RegisterDeviceJob also use.
		handleError(error, 10032);
	}
}
