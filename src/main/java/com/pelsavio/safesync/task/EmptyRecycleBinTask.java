/*
 * Empties the recycle bin by sending a POST to the given url and reports REBINEMPTY_TASK_SUCCESSED
 * when the server accepts it. execute checks the HTTP code, then parses the JSON status and maps
 * known error codes to Status values, throwing a JobException for each failure. onError passes
 * that exception to handleError with MKDIR_SERVER_ERROR as the fallback.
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

final class EmptyRecycleBinTask extends BaseJob {

    public EmptyRecycleBinTask(String job, Handler caller, String url) {
        super(job, caller, url, null);
        request = new HttpPost(url);
    }

    @Override
    public final void execute() throws JobException, JSONException {
        HttpResult res = HumyoApi.executeRequest(request, jobId, true);
        int code = res.statusCode;

        // A 404 gives LAST_BREADCRUMB_NODE_IS_NOT_FOLDER_ERROR and any other non-200 code gives
        // MKDIR_SERVER_ERROR, the same mapping the folder creation task uses.
        if (code == 404) {
            throw new JobException(Status.LAST_BREADCRUMB_NODE_IS_NOT_FOLDER_ERROR);
        } else if (code != 200) {
            throw new JobException(Status.MKDIR_SERVER_ERROR);
        }

        Log.d(Const.TAG_RUN_TASK, "  " + res.body);
        PostApiResponse cloudRes = JsonParser.parseStatus(res.body);

        // In a 200 reply, NAME_TAKEN, NOT_FOUND and PERMISSION_DENIED keep their own Status
        // values, while any unrecognised code gives REBINEMPTY_TASK_FAILED.
        if (cloudRes.getStatus().equalsIgnoreCase("Error")) {
            String code_msg = cloudRes.getCode();
            if (code_msg.equalsIgnoreCase("NAME_TAKEN")) {
                throw new JobException(Status.NAME_ALREADY_EXISTS_ERROR);
            } else if (code_msg.equalsIgnoreCase("NOT_FOUND")) {
                throw new JobException(Status.LAST_BREADCRUMB_NODE_IS_NOT_FOLDER_ERROR);
            } else if (code_msg.equalsIgnoreCase("PERMISSION_DENIED")) {
                throw new JobException(Status.PERMISSION_DENY);
            } else {
                Log.d(Const.TAG_RUN_TASK, "RecyclebinEmtpyTask return error: " + cloudRes);
                throw new JobException(Status.REBINEMPTY_TASK_FAILED);
            }
        }

        finishWithResult(Status.REBINEMPTY_TASK_SUCCESSED, null);
    }

    @Override
    protected final void onError(JobException e) {
        handleError(e, Status.MKDIR_SERVER_ERROR);
    }
}
