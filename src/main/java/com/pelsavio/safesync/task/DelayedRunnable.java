package com.pelsavio.safesync.task;

import android.util.Log;

import com.pelsavio.safesync.api.HumyoApi;
import com.pelsavio.safesync.util.HttpManager;

/**
 * 
 * Runs a runnable, waits for the given delay and then closes expired
 * connections if the job was aborted
 *
 */
final class DelayedRunnable implements Runnable {

	private Runnable runnable = null;
	private int delay = 0;
	private String taskId = null ;
	
	

	DelayedRunnable(Runnable runnable, int delay,String jobId) {
		this.runnable = runnable;
		this.delay = delay;
		this.taskId = jobId ;
	}

	@Override
	public final void run() {
		// Runs the wrapped task on this thread, then waits delay milliseconds; an interrupt cuts
		// the wait short.
		this.runnable.run();
		try {
			Thread.sleep(delay);
		} catch (InterruptedException ex) {
		}

		// Only a job reported as timed out closes the shared client's expired connections.
		if( HumyoApi.getSessionManager().isTimedOut(taskId)){
			Log.w(DataManager.TAG, "abort job by remote!");
			HttpManager.client.getConnectionManager().closeExpiredConnections();
		}
	}

}
