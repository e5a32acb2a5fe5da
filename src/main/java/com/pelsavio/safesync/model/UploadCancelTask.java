/*
 * Runs a DeleteCommand for UploadCommand.onCancel on its own thread, logging any failure instead
 * of throwing it, so that a failed remote delete does not disturb the cancellation.
 */
package com.pelsavio.safesync.model;

import android.util.Log;

final class UploadCancelTask implements Runnable {
	private UploadCommand uploadCommand;
	private DeleteCommand deleteCommand;
	
	UploadCancelTask( UploadCommand upCmd, DeleteCommand delCmd ) {
		uploadCommand = upCmd;
		deleteCommand = delCmd;
	}
    
    public final void run() {
        try {
            deleteCommand.perform();
        } catch (Exception ex) {
            Log.d( UploadCommand.TAG, "Upload doCancelJob() Error = "+ex.toString() );
        }
    }
}
