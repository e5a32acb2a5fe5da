/*
 * Fetches the root folder listing with a plain GET, parses the body into a CloudFile and delivers
 * it with FILESROOT_ONLINE_SUCCESS. Unlike the recycle bin listing, it sends no locale header and
 * does not put the result into the cache.
 */
package com.pelsavio.safesync.task;

import android.os.Handler;
import android.util.Log;

import com.pelsavio.safesync.api.CloudFile;
import com.pelsavio.safesync.api.HttpResult;
import com.pelsavio.safesync.api.HumyoApi;
import com.pelsavio.safesync.api.JsonParser;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;

final class GetRootFolderTask extends BaseJob {

    public GetRootFolderTask(String job, Handler caller, String url) {
        super(job, caller, url, null);
        request = new HttpGet(url);
    }

    @Override
    public final void execute() throws JobException, JSONException {
        HttpResult res = HumyoApi.executeRequest(request, jobId, true);
        int code = res.statusCode;
        Log.d(Const.TAG_RUN_TASK, "FilesrootTask =" + code);
        // Handle API return error
        if (code == 404) {
            throw new JobException(Status.UPLOAD_FILE_NAME_ALREADY_EXISTS_ERROR);
        } else if (code != 200) {
            throw new JobException(Status.REBINEMPTY_TASK_FAILED);
        }

        // Got Response
        CloudFile cloud = JsonParser.parseFile(res.body);
        Log.d(Const.TAG_RUN_TASK, "FilesrootTask success");
        finishWithResult(Status.FILESROOT_ONLINE_SUCCESS, cloud);
    }

    @Override
    protected final void onError(JobException e) {
        handleError(e, Status.REBINEMPTY_TASK_FAILED);
    }
}
