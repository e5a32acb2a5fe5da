/*
 * Unshares a file with two requests: a HEAD to the head address checks the target, then a POST to
 * the job's url performs the unshare. The HTTP codes of both requests and the JSON status of the
 * POST reply are mapped to Status values and thrown as JobException. The strict flag only changes
 * how a 404 on the HEAD is reported. execute declares no exceptions, so everything it catches is
 * rethrown unchanged through rethrow, and onError falls back to FILE_NOT_EXISTS_ERROR.
 */
package com.pelsavio.safesync.task;

import android.os.Handler;
import android.util.Log;

import com.pelsavio.safesync.api.HttpResult;
import com.pelsavio.safesync.api.HumyoApi;
import com.pelsavio.safesync.api.JsonParser;
import com.pelsavio.safesync.api.PostApiResponse;

import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;

final class UnshareTask extends BaseJob {

    /**
     * When true, a 404 on the HEAD probe is reported as a plain failure; when false, it is
     * reported as a file that may not be shared.
     */
    private boolean strict = false;

    public UnshareTask(String job, Handler caller, String target, String head, boolean strict) {
        super(job, caller, target, null);
        request = new HttpHead(head);
        this.strict = strict;
    }

    @Override
    public final void execute() {
        try {
            // probe the target with a HEAD request first
            HttpHead httphead = (HttpHead) request;
            int code = HumyoApi.headFile(null, httphead, jobId).getStatusCode();
            // For example, a HEAD that returns 404 with strict false ends the job with
            // UNSHARE_FILE_MAYBE_NOT_SHARED_ERROR; any code other than 404 or 200 gives
            // FILE_NOT_EXISTS_ERROR.
            if (code == 404) {
                if (strict)
                    throw new JobException(Status.UNSHARE_FILE_FAIL);
                else
                    throw new JobException(Status.UNSHARE_FILE_MAYBE_NOT_SHARED_ERROR);
            } else if (code != 200) {
                throw new JobException(Status.FILE_NOT_EXISTS_ERROR);
            }

            request = new HttpPost(url);
            // The registry entry for this job is pointed at the new POST, so it no longer holds
            // the finished HEAD request.
            requestRegistry.updateRequest(jobId, request);
            HttpResult res = HumyoApi.executeRequest(request, jobId, true);

            int resCode = res.statusCode;
            if (resCode == 404) {
                throw new JobException(Status.UNSHARE_FILE_PATH_NOT_FOUND_ERROR);
            } else if (resCode != 200) {
                throw new JobException(Status.FILE_NOT_EXISTS_ERROR);
            }
            PostApiResponse cloudRes = JsonParser.parseStatus(res.body);
            if (cloudRes.getStatus().equalsIgnoreCase("Error")) {
                String code_msg = cloudRes.getCode();
                if (code_msg.equalsIgnoreCase("PERMISSION_DENIED")) {
                    throw new JobException(Status.PERMISSION_DENY);
                } else if (code_msg.equalsIgnoreCase("ENTITY_NOT_FOUND")) {
                    throw new JobException(Status.UNSHARE_FILE_PATH_NOT_FOUND_ERROR);
                } else {
                    Log.d(Const.TAG_RUN_TASK, "unshare return error: " + cloudRes);
                    throw new JobException(Status.FILE_NOT_EXISTS_ERROR);
                }
            }

            finishWithResult(Status.UNSHARE_FILE_SUCCESS, null);
        } catch (Throwable t) {
            // rethrow never returns normally, so this throw statement is never reached. The caught
            // throwable leaves execute unchanged and with its own type.
            throw rethrow(t);
        }
    }

    @Override
    protected final void onError(JobException e) {
        handleError(e, Status.FILE_NOT_EXISTS_ERROR);
    }

    // rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
