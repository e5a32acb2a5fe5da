/*
 * Fetches the recycle bin listing with a GET that carries the device locale in the Accept-Language
 * header. It parses the body into a CloudFile and delivers it with RECYCLEBIN_ONLINE_SUCCESS. The
 * parsed listing is also stored through DataManager.putCache, keyed by its teamspace key and page.
 */
package com.pelsavio.safesync.task;

import android.os.Handler;
import android.util.Log;

import com.pelsavio.safesync.api.CloudFile;
import com.pelsavio.safesync.api.HttpResult;
import com.pelsavio.safesync.api.HumyoApi;
import com.pelsavio.safesync.api.JsonParser;
import com.pelsavio.safesync.util.LocaleMapper;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;

final class GetRecycleBinTask extends BaseJob {

    public GetRecycleBinTask(String job, Handler caller, String url) {
        super(job, caller, url, null);
        request = new HttpGet(url);
        request.addHeader(Const.ACCEPT_LANGUAGE, LocaleMapper.getDeviceLocale());
    }

    @Override
    public final void execute() throws JobException, JSONException {
        HttpResult res = HumyoApi.executeRequest(request, jobId, true);
        int code = res.statusCode;
        Log.d(Const.TAG_RUN_TASK, "RecyclebinTask =" + code);
        // Handle API return error
        if (code == 404) {
            throw new JobException(Status.UPLOAD_FILE_NAME_ALREADY_EXISTS_ERROR);
        } else if (code != 200) {
            throw new JobException(Status.REBINEMPTY_TASK_FAILED);
        }
        // Got Response
        CloudFile cloud = JsonParser.parseFile(res.body);

        Log.d(Const.TAG_RUN_TASK, "Recyclebin file success");
        finishWithResult(Status.RECYCLEBIN_ONLINE_SUCCESS, cloud);
        // The caller receives the listing before it is cached, so an exception from putCache comes
        // after finishWithResult has already run.
        DataManager.putCache(cloud.getTeamspaceKey(), cloud.getPage(), cloud);
    }

    @Override
    protected final void onError(JobException e) {
        handleError(e, Status.REBINEMPTY_TASK_FAILED);
    }
}
