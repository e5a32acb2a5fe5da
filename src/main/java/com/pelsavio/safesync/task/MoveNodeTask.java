/*
 * Job that moves one cloud node from target to destination and reports MOVE_SUCCESS, or MOVE_FAIL
 * through handleError, to the caller's handler.
 */
package com.pelsavio.safesync.task;

import android.os.Handler;

import com.pelsavio.safesync.api.HumyoApi;
import com.pelsavio.safesync.util.MoveRequest;

final class MoveNodeTask extends BaseJob {

    public MoveNodeTask(String job, Handler caller, String target, String destination) {
        super(job, caller, target, null);
        // Both paths are wrapped in a MoveRequest that replaces BaseJob's request. execute casts
        // it back, so the two must match.
        request = new MoveRequest(target, destination);
    }

    @Override
    public final void execute() {
        // The success result is posted only if moveNode returns without throwing.
        HumyoApi.moveNode((MoveRequest) request, jobId);
        finishWithResult(Status.MOVE_SUCCESS, null);
    }

    @Override
    protected final void onError(JobException e) {
        // MOVE_FAIL is the fallback status handed to handleError.
        handleError(e, Status.MOVE_FAIL);
    }
}
