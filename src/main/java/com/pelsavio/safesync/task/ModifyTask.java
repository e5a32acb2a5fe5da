/*
 * Sends a license update as a POST through HumyoApi.setLicense and passes the returned AuthResult
 * to the caller with START_UPDATE_LICENSE__SUCCESS. The four strings held in the fields are passed
 * to setLicense in field order. Failures fall back to UPDATE_AUTH_KEY_ERROR.
 */
package com.pelsavio.safesync.task;

import android.os.Handler;

import com.pelsavio.safesync.api.AuthResult;
import com.pelsavio.safesync.api.HumyoApi;

import org.apache.http.client.methods.HttpPost;

final class ModifyTask extends BaseJob {
    private String fileId = null;
    private String newName = null;
    private String parentId = null;
    private String target = null;

    public ModifyTask(String job, Handler caller, String file, String parent, String target,
                      String modifyTime, String url) {
        super(job, caller, url, null);
        request = new HttpPost(url);
        this.fileId = file;
        this.newName = parent;
        this.parentId = target;
        this.target = modifyTime;
        // notifyUi is set to false for this job; none of the other tasks here change it.
        this.notifyUi = false;
    }

    @Override
    public final void execute() {
        AuthResult license = HumyoApi.setLicense((HttpPost) request, fileId, newName, parentId, target,
                                             jobId);
        finishWithResult(Status.START_UPDATE_LICENSE__SUCCESS, license);
    }

    @Override
    protected final void onError(JobException e) {
        handleError(e, Status.UPDATE_AUTH_KEY_ERROR);
    }

}
