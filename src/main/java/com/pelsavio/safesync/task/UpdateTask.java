package com.pelsavio.safesync.task;

import android.os.Handler;

import com.pelsavio.safesync.api.FileRecord;
import com.pelsavio.safesync.api.HumyoApi;

import org.apache.http.client.methods.HttpPost;

final class UpdateTask extends BaseJob {
    private String fileId = null;
    private String newName = null;

    /**
     * The authtype and enterpriseId arguments are stored as fileId and newName, and are passed in
     * that order to requestAuthKey.
     */
    public UpdateTask(String job, Handler caller, String authtype, String enterpriseId, String url) {
        super(job, caller, url, null);
        request = new HttpPost(url);
        this.fileId = authtype;
        this.newName = enterpriseId;
        this.notifyUi = false;
    }

    @Override
    public final void execute() {
        FileRecord authKey = HumyoApi.requestAuthKey((HttpPost) request, fileId, newName, jobId);
        // The returned auth key becomes the result value.
        finishWithResult(Status.START_UPDATE_AUTH_KEY_SUCCESS, authKey);
    }

    @Override
    protected final void onError(JobException e) {
        handleError(e, Status.UPDATE_AUTH_KEY_ERROR);
    }
}
