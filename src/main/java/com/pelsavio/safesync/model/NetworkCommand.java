/*
 * Runs a subclass's network action with cancellation and retries. perform() calls doExecute() in a
 * loop and maps known failures to user messages. It retries other failures with exponential
 * back-off, or with a fresh session token after a 401, for up to ten minutes. cancel() may be
 * called from another thread: it sets the flag, aborts the current request and, while retrying,
 * interrupts the worker thread that perform() recorded. After perform() returns or throws, the
 * owner reports through notifySuccess or notifyFailure, and reset() is needed before the command
 * can run again.
 */
package com.pelsavio.safesync.model;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * A Command encapsulates a set of actions that make network requests,
 * and provides a mechanism to abort the command in order to avoid
 * long-running jobs if necessary.
 *
 */
public abstract class NetworkCommand {
	static final String TAG = NetworkCommand.class.getSimpleName();

    private CommandState state;
	protected boolean cancelled = false;
	protected HttpUriRequest request;
	protected ServerSession session;
    private JobResult result;
    /**
     * -1 means there is no count limit, which leaves only maxRetryPeriodMs to stop retries;
     * setSingleRetry sets it to 1.
     */
    private int maxRetries = -1;
    private int retryCount = 0;
    /**
     * Base delay for the back-off; retry n waits 3000 times 2 to the power n milliseconds.
     */
    private int retryDelayMs = 3000;
    /**
     * 600,000 ms, measured from the start of perform(), not from the last attempt.
     */
    private long maxRetryPeriodMs = 10 * 60 * 1000;
    
    /**
     * Saved by perform() so that cancel(), running on another thread, can interrupt a sleep in
     * performRetry.
     */
    private Thread workerThread;
    private String errorMessage;
    private CommandCallback listener;

	/**
	 * Constructor for NetworkCommand
	 * @param session The Session is used to get a http client.
	 */
	public NetworkCommand(ServerSession session, CommandCallback cb) {
		state = CommandState.Waiting;
        result = JobResult.Unkown;
        this.session = session;
        listener = cb;
	}

	/**
	 * Returns null after carrying out a retry, which tells perform() to loop. It returns ex
	 * unchanged when the count or the period is used up, so the caller throws it. With maxRetries
	 * 1, the first failure is retried (0 < 1) and the second is thrown (1 < 1 is false).
	 */
	private Exception tryRetry( Exception ex, long start ) {
        if (retryCount < maxRetries || maxRetries == -1) {
            // Retrying should not exceed the period, however many retries are allowed
            if (System.currentTimeMillis() - start >= maxRetryPeriodMs) {
                Log.d(TAG, "Retring has exceeded the max retry period:" + maxRetryPeriodMs + ", so stop");
            }
            else
            {
                // Make sure that variable "ex" must not be null for
                // performRetry() used.
                performRetry(ex);
                retryCount++;
                Log.d(TAG, "Retry Times:" + retryCount);
                ex = null;
            }
        }
        return ex;
    }

    private void performRetry(Exception ex) {
        state = CommandState.Retrying;
        try {
            // A "401" from executeChecked means the session is no longer accepted, so the cookies
            // are cleared and a new token is fetched instead of waiting. A SessionTokenCommand is
            // excluded so that a failed login does not start another login.
            if ("401".equals(ex.getMessage()) && !(this instanceof SessionTokenCommand) ) {
                session.clearCookies();
                Log.d(TAG, "Invoke Command's getSessionToken()");
                // Get getSessionToken In Thread And Wait For Join
                SessionTokenCommand scmd = new SessionTokenCommand( session );
                scmd.setSingleRetry();
                Thread th = new Thread(new SessionTokenTask(this, scmd));
                // run() executes the task on the current thread, so the new token is stored before
                // perform() loops again; join() on a thread that was never started returns at
                // once.
                th.run();
                th.join();
            } else {
                // Exponential back-off before the next attempt
                long delay = retryDelayMs * (long)Math.pow(2, retryCount);
                Log.d(TAG, "Retrying, Sleeping for " + delay + " ms");
                Thread.sleep(delay);
            }
        } catch (InterruptedException e) {
            // The interrupt comes from cancel() during Retrying; perform()'s loop then sees
            // cancelled and stops.
            Log.d(TAG, "Sleeping Interrupted");
        }
    }
    
    public final void setSingleRetry() {
    	maxRetries = 1;
    }
    
	protected abstract void doExecute() throws Exception;

	/**
	 * Performs the action of the command.
     * @throws Exception
	 */
	public final JobResult perform() throws Exception {
        // A finished command returns its stored result without running again; reset() must be
        // called first.
        if( state != CommandState.Finish ) {
            workerThread = Thread.currentThread();
            long start = System.currentTimeMillis();
            // Checked before every attempt, so a cancel during a back-off wait ends the loop
            // without sending another request.
            while (!cancelled) {
            	try {
                    state = CommandState.Executing;
            		doExecute();
            	} catch (Exception ex) {
            		Exception repError = ex;
            		// If request is created but not released at exception case
            		// close it with release resource.
            		if( request != null && !request.isAborted() ) {
            			request.abort();
            		}

                    // The cancelled flag catches cancels whatever exception the aborted request
                    // raised.
                    if (ex instanceof InterruptedException || cancelled) { // User abort request
                        Log.d(TAG, "Command Cancel!");
                        onCancel();
                        return result;
                    } else {
	                    Log.d(TAG, "Error = "+ex.toString());
                        // Codes 507, 404 and 403 are final: they set errorMessage and are not
                        // retried. Every other status code is retried.
                        if(ex instanceof HttpException) {
                            String message = ex.getMessage();
                            // 507 Insufficient Storage,The server has insufficient storage
                            if (message.equals("507")) {
                                errorMessage = "Server Storage is Full!";
                            } else if (message.equals("404")) {
                                errorMessage = "File Not Found!";
                            } else if (message.equals("403")) {
                                errorMessage = "Forbidden!";
                            } else {
                                repError = tryRetry(repError, start);
                            }
                        } else if (ex instanceof IOException) {
                            String message = ex.getMessage();
                            // A missing file or a full local disk cannot improve with a retry, so
                            // both fail at once; other I/O errors are retried, including those
                            // with no message.
                            if (ex instanceof FileNotFoundException) {
                                errorMessage = "File Not Found!";
                            } else if (message != null && message.startsWith("No space")) {
                                errorMessage = "Local Storage is Full!";
                            } else {
                                repError = tryRetry(repError, start);
                            }
                        } else{
                            repError = tryRetry(repError, start);
                        }

                        // repError is null only after a retry has taken place.
                        if( repError == null )
                            continue;

                        // Failures that used up their retries leave errorMessage as it was, so
                        // notifyFailure may pass null.
                        state = CommandState.Finish;
                        result = JobResult.Failed;
                        throw repError;
	                }
            	}
            	// Reached only when doExecute() returns normally.
            	state = CommandState.Finish;
                result = JobResult.Successful;
                return result;
            }
            // Reached when the flag was set before an attempt, or after an interrupted back-off
            // wait.
            Log.d(TAG, "Command Cancel!");
            onCancel();
            return result;
        }
        return result;
    }

    public final void notifySuccess() {
        // Fires only after a successful perform(), whereas notifyFailure fires whatever the
        // result.
        if (listener != null && result == JobResult.Successful) {
            listener.onSuccess();
        }
    }
    
    public final void notifyFailure() {
        if (listener != null) {
        	listener.onFailure(errorMessage);
        }
    }

    /**
     * Marks the command as cancelled and aborts the running request;
     * while retrying, the worker thread is interrupted as well.
     */
    public final void cancel() {
        // Set before the abort so that perform()'s catch block sees the cancel when the aborted
        // request throws.
        cancelled = true;
        result = JobResult.Cancelled;
    	// In Waiting only the flags change, and perform() then skips its loop and calls onCancel.
    	// A finished command simply reports Cancelled from then on.
    	switch( state ) {
    	case Executing:
    		if( request != null && !request.isAborted() ) {
    			request.abort();
    		}
    		break;
    	case Retrying:
    		if( request != null && !request.isAborted() ) {
    			request.abort();
    		}
    		if( workerThread != null && workerThread.isAlive() ) {
    			workerThread.interrupt();
    		}
    		break;
    	default:
    		break;
    	}
    }

    /**
     * For doing clean-up while cancelling
     */
    protected void onCancel() {

    }
    
    public final void reset() {
        // retryCount and errorMessage keep their values across a reset.
        state = CommandState.Waiting;
        result = JobResult.Unkown;
    	cancelled = false;
    }
}
