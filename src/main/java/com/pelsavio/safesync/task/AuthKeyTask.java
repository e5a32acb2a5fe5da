/*
 * Background job that posts an account and password to the auth-key url and hands the FileRecord
 * it gets back to the caller's handler. The UI is not notified.
 */
package com.pelsavio.safesync.task;

import android.os.Handler;

import com.pelsavio.safesync.api.FileRecord;
import com.pelsavio.safesync.api.HumyoApi;

import org.apache.http.client.methods.HttpPost;

final class AuthKeyTask extends BaseJob {
    private String account = null;
    private String password = null;

    /**
     * The account and password are passed in that order to requestAuthKey.
     */
    public AuthKeyTask(String job, Handler caller, String account, String password, String url) {
        super(job, caller, url, null);
        // This POST replaces the request BaseJob set up. execute casts it back to HttpPost, so the
        // two must stay in step.
        request = new HttpPost(url);
        this.account = account;
        this.password = password;
        this.notifyUi = false;
    }

    @Override
    public final void execute() {
        FileRecord authKey = HumyoApi.requestAuthKey((HttpPost) request, account, password, jobId);
        // The returned auth key becomes the result value.
        finishWithResult(Status.START_UPDATE_AUTH_KEY_SUCCESS, authKey);
    }

    @Override
    protected final void onError(JobException e) {
        // Any JobException is reported through handleError with UPDATE_AUTH_KEY_ERROR as the
        // fallback status.
        handleError(e, Status.UPDATE_AUTH_KEY_ERROR);
    }
}
