/*
 * Timer task that stops watching a job once the registry shows it cancelled, and for a paused job
 * clears the retry flag once and leaves its timer running. In every other case it aborts the job's
 * handle, closing expired pooled connections when that abort returns true, and then cancels the
 * timer.
 */
package com.pelsavio.safesync.task;

import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

import com.pelsavio.safesync.api.RequestRegistry;
import com.pelsavio.safesync.util.HttpManager;

final class JobTimeoutTask extends TimerTask {
	private String jobId = null;
	private Timer timer = new Timer(true);
	private RequestRegistry requests = null;

	public JobTimeoutTask(Timer timer, String jobId, RequestRegistry requests) {
		this.timer = timer;
		this.jobId = jobId;
		this.requests = requests;
	}

	@Override
	public final void run() {
		/*
		 * check to see if job finished already
		 */
		boolean cancelled = this.requests.isCancelled(jobId);
		if (cancelled) {
			Log.w("SafeSync.RunTasks", "job cancel time task");
			this.timer.cancel();
			return;
		}

		boolean paused = this.requests.isPaused(jobId);
		if (paused) {
			this.requests.setFlag(jobId, false);
			return;
		}

		if (this.requests.isTimedOut(jobId)) {
			Log.w("SafeSync.RunTasks", "Job exceeds time!!!!");
			HttpManager.client.getConnectionManager().closeExpiredConnections();
		}
		// Timer.cancel discards every task scheduled on that timer, not just this one.
		this.timer.cancel(); 
	}
}
