package com.pelsavio.safesync.task;

/**
 * Exception carrying the error code of a failed task
 */
public final class JobException extends Exception {
	//General error code 
	private int errorCode = 0;
	
	/**
	 * code is the value that handleError and each onError map to a UI status.
	 */
	public JobException(int code) {
		super();
		this.errorCode = code;
	}
	
	final int getErrorCode(){
		return this.errorCode ;
	}
	
}
