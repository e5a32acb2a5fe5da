/*
 * Runs a SessionTokenCommand as a Runnable for performRetry, logging any failure instead of
 * throwing it, so the owning command's retry goes on.
 */
package com.pelsavio.safesync.model;

import android.util.Log;

final class SessionTokenTask implements Runnable {
	private SessionTokenCommand sessionCommand;
	private NetworkCommand owner;

	SessionTokenTask( NetworkCommand owner, SessionTokenCommand cmd ) {
		this.owner = owner;
		sessionCommand = cmd;
	}

	@Override
	public void run() {
	    try {
	    	sessionCommand.perform();
	    } catch( Exception ex ) {
	    	Log.d( NetworkCommand.TAG, "getSessionToken() Error = "+ex.toString() );
	    }
	}
}
