/*
 * Runnable that runs a DeletePartialJob on the calling thread, logging any exception instead of
 * rethrowing it. Whether or not the job succeeds, it then calls isTimedOut and then remove on the
 * session manager for the given key.
 */
package com.pelsavio.safesync.task;

import android.util.Log;

import com.pelsavio.safesync.api.HumyoApi;

final class RemoveResumeUploadTask implements Runnable {
	private DeletePartialJob job;
	private DataManager manager;
	private String jobKey;
	
	RemoveResumeUploadTask(DataManager dataManager, DeletePartialJob partialJob, String key) {
		this.manager = dataManager;
		this.job = partialJob;
		this.jobKey = key;
	}
	
	@Override
	public final void run() {
		try {
			this.job.execute();
		}
		catch (Exception e) {
			e.printStackTrace();
			Log.w(DataManager.TAG, "in removeResumeUploadTask error");
		}
		finally {
			HumyoApi.getSessionManager().isTimedOut(this.jobKey);
			HumyoApi.getSessionManager().remove(this.jobKey);
		}
	}
}
