/*
 * Deletes a remote file by sending an HTTP DELETE to the given url and reports DELETE_FILE_SUCCESS
 * once HumyoApi.deleteFile returns; a JobException goes to handleError with DELETE_FILE_FAIL as
 * the fallback.
 */
package com.pelsavio.safesync.task;

import android.os.Handler;

import com.pelsavio.safesync.api.HumyoApi;

import org.apache.http.client.methods.HttpDelete;

final class DeleteTask extends BaseJob {

    public DeleteTask(String job, Handler caller, String url) {
        super(job, caller, url, null);
        request = new HttpDelete(url);
    }

    @Override
    public final void execute() {
        HumyoApi.deleteFile((HttpDelete) request, jobId);
        finishWithResult(Status.DELETE_FILE_SUCCESS, null);
    }

    @Override
    protected final void onError(JobException e) {
        handleError(e, Status.DELETE_FILE_FAIL);
    }
}
