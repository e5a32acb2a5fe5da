package com.pelsavio.safesync.task;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONException;

import com.pelsavio.safesync.api.HumyoApi;
import com.pelsavio.safesync.api.RequestRegistry;

/**
 * Base class for jobs that need to run in background thread
 */
abstract class BaseJob implements Runnable {
	protected Handler handler = null;
	/**
	 * Obtained once in the constructor and only when a handler is given; while null, sendMessage
	 * sends nothing.
	 */
	private Message message = null;
	protected String jobId = null;
	/**
	 * When false, results go to any non-null handler; when true, only if that handler equals
	 * DataManager.handler.
	 */
	protected boolean notifyUi = true;
	private String extraKey = null;
	private String extraValue = null;
	private JobPayload payload = new JobPayload();
	protected String url = null;
	protected HttpRequestBase request = null;
	protected static HumyoApi connector = HumyoApi.getInstance();
	protected static DataManager dataManager = DataManager.getInstance();
	
	protected static RequestRegistry requestRegistry =  null;
	static {
		requestRegistry = HumyoApi.getSessionManager();
	}

	/**
	 * Send result back to UI
	 */
	public final void sendMessage(int status) {
		if (handler != null) {
			if (!notifyUi
					|| (DataManager.handler != null && handler
							.equals(DataManager.handler))) {
				if (message != null) {
					message.what = status;
					message.obj = payload;
					message.sendToTarget();
				}
			}
		}
	}

	/**
	 * Performs the work of the job
	 */
	public abstract void execute() throws JobException, JSONException;

	/**
	 * Handle error
	 * 
	 * @param exc
	 */
	protected abstract void onError(JobException exc);

	/**
	 * The payload's name is the tag and its extra is param, so a receiver can tell jobs apart.
	 */
	public BaseJob(String tag, Handler handler, String requestUri,Object param) {
		this(tag, requestUri);
		jobId = tag;
		this.handler = handler;
		this.url = requestUri;
		if (handler != null)
			this.message = handler.obtainMessage();
		this.payload.setName(tag);
		this.payload.setExtra(param);
	}
	/**
	 * private base job
	 * 
	 * @param tag
	 * @param requestUri
	 */
	private BaseJob(String tag, String requestUri) {
		this.jobId = tag;
		this.url = requestUri;
	}

	/**
	 * handle job exception
	 * 
	 * @param exc
	 * @param errCode
	 */
	protected final void handleError(JobException exc, final int errCode) {
		// Code 52 ends the job without telling the UI. Codes 53 and 54 are replaced by errCode,
		// e.g. GetUserInfoTask reports 54 as 69. Any other code is sent as is.
		int code = exc.getErrorCode() ;
		if ( code == 52) {
			return ;
		}
		else if (code == 54 || code == 53) {
			code = errCode ;
		}
		fail(code);
	}

	/**
	 * Hook for job to do some clean up work after the job has finished
	 */
	protected void onCleanup() {
	}

	/**
	 * Reports an error status to the UI
	 * 
	 * @param status
	 */
	public final void fail(int status) {
		// Nothing reaches the UI once the session manager marks the job cancelled; a sent failure
		// carries enabled=false.
		Log.w("SafeSync.RunTasks", "job error: " + status);
		if (!HumyoApi.getSessionManager().isCancelled(jobId)) {
			this.payload.setEnabled(false);
			sendMessage(status);
		}
	}
	

	
	public final String getJobId() {
		return this.jobId ;
	}
	
	public final HttpRequestBase getRequest() {
		return this.request ;
	}

	public final void finishWithResult(int status, Object object) {
		// Same cancellation rule as fail(); a sent result carries enabled=true and object as its
		// data.
		if(!HumyoApi.getSessionManager().isCancelled(jobId))
		{
			this.payload.setEnabled(true);
			this.payload.setData(object);
			sendMessage(status);
		}
	}


	/**
	 * Runnable method
	 */
	@Override
	public void run() {
		// Catch order matters: the four specific IO exceptions must precede IOException, which
		// alone gives 10002. SocketTimeoutException is an InterruptedIOException, so it also gives
		// 10002. Anything else gives 10001.
		try {
			// execute() may throw these without declaring them; the dead throws let the catches below compile
			if (false) throw (InterruptedIOException) null;
			if (false) throw (UnknownHostException) null;
			if (false) throw (SocketException) null;
			if (false) throw (SSLPeerUnverifiedException) null;
			execute();
		} catch (JobException exc) {
			exc.printStackTrace();
			// Each task maps its own codes in onError.
			onError(exc);
		} catch (JSONException exc) {
			exc.printStackTrace();
			fail(18);
		} catch (InterruptedIOException exc) {
			exc.printStackTrace();
			fail(10002);
		} catch (UnknownHostException exc) {
			exc.printStackTrace();
			fail(10019);
		} catch (SocketException ex) {
			ex.printStackTrace();
			fail(10021);
		} catch (SSLPeerUnverifiedException exc) {
			exc.printStackTrace();
			fail(10003);
		} catch (IOException exc) {
			exc.printStackTrace();
			fail(10002);
		} catch (Exception exc) {
			exc.printStackTrace();
			fail(10001);
		} finally {
			// onCleanup runs before the job is removed from the session manager, so it can still
			// ask whether the job was cancelled.
			onCleanup();
			HumyoApi.getSessionManager().isTimedOut(jobId);
			HumyoApi.getSessionManager().remove(jobId);
		}
	}
}
