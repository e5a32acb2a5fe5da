/*
 * Job that removes a file only after a HEAD check. A 404 fails with code 10010, and a 200 whose
 * headers DataManager.isUnsetDate accepts leads to a DELETE of the same url. Any other status
 * skips the delete, yet the job still finishes with DELETE_FILE_SUCCESS.
 */
package com.pelsavio.safesync.task;

import android.os.Handler;
import android.util.Log;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpHead;

import com.pelsavio.safesync.api.FileHeaders;
import com.pelsavio.safesync.api.HumyoApi;

final class DeletePartialJob extends BaseJob {
	public DeletePartialJob(String jobId, Handler handler, String url) {
		super(jobId, handler, url, null);
		this.request = new HttpHead(url);
	}

	@Override
	public final void execute() throws JobException {
		boolean deleteIt = false;
        FileHeaders checkHead = HumyoApi.headFile(null, (HttpHead)this.request, this.jobId);
        
        int statusCode = checkHead.getStatusCode();
        if (statusCode == 404) {
        	throw new JobException(10010);
        }

        if (statusCode == 200 && DataManager.isUnsetDate(checkHead))
        	deleteIt = true;

        Log.d("SafeSync.RunTasks", "deletePartial " + deleteIt);
        if (deleteIt) {
        	this.request = new HttpDelete(this.url);
            // Registered before sending, so the job's handle in the registry points at the DELETE
            // now in flight rather than at the finished HEAD.
            this.requestRegistry.updateRequest(this.jobId, this.request);
            HumyoApi.deleteFile((HttpDelete)this.request, this.jobId);
        }
        finishWithResult(Status.DELETE_FILE_SUCCESS, null);
	}

	@Override
	protected final void onError(JobException error) {
		/*
		 * do nothing
		 */
	}
}
