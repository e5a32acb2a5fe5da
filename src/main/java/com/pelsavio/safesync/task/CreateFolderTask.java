/*
 * Creates a folder on the server by sending a POST to the given url, then turns the reply into a
 * Status for the caller. execute sends the request through HumyoApi and checks first the HTTP code
 * and then the JSON status field. Every failure is thrown as a JobException carrying a Status, and
 * onError passes it to handleError with MKDIR_SERVER_ERROR as the fallback.
 */
package com.pelsavio.safesync.task;

import android.os.Handler;
import android.util.Log;

import com.pelsavio.safesync.api.HttpResult;
import com.pelsavio.safesync.api.HumyoApi;
import com.pelsavio.safesync.api.JsonParser;
import com.pelsavio.safesync.api.PostApiResponse;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;

final class CreateFolderTask extends BaseJob {

    public CreateFolderTask(String job, Handler caller, String url) {
        super(job, caller, url, null);
        request = new HttpPost(url);
    }

    @Override
    public final void execute() throws JobException, JSONException {
        HttpResult res = HumyoApi.executeRequest(request, jobId, true);
        int code = res.statusCode;
        // A 404 is reported as a path problem rather than a server fault, and any other non-200
        // code counts as a server error before the body is read.
        if (code == 404) {
            throw new JobException(Status.LAST_BREADCRUMB_NODE_IS_NOT_FOLDER_ERROR);
        } else if (code != 200) {
            throw new JobException(Status.MKDIR_SERVER_ERROR);
        }
        Log.d(Const.TAG_RUN_TASK, "  " + res.body);
        PostApiResponse cloudRes = JsonParser.parseStatus(res.body);

        // A 200 reply can still carry an application error, so the JSON status "Error" and its
        // code string, matched case-insensitively, choose the Status; for example "name_taken"
        // gives NAME_ALREADY_EXISTS_ERROR.
        if (cloudRes.getStatus().equalsIgnoreCase("Error")) {
            String code_msg = cloudRes.getCode();
            if (code_msg.equalsIgnoreCase("NAME_TAKEN")) {
                throw new JobException(Status.NAME_ALREADY_EXISTS_ERROR);
            } else if (code_msg.equalsIgnoreCase("NOT_FOUND")) {
                throw new JobException(Status.LAST_BREADCRUMB_NODE_IS_NOT_FOLDER_ERROR);
            } else if (code_msg.equalsIgnoreCase("PERMISSION_DENIED")) {
                throw new JobException(Status.PERMISSION_DENY);
            } else {
                Log.d(Const.TAG_RUN_TASK, "mkdir return error: " + cloudRes);
                throw new JobException(Status.MKDIR_SERVER_ERROR);
            }
        }

        finishWithResult(Status.MKDIR_SUCCESS, null);
    }

    @Override
    protected final void onError(JobException e) {
        handleError(e, Status.MKDIR_SERVER_ERROR);
    }
}
