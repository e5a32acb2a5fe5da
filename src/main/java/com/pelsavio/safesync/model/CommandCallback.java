/*
 * Callback that a NetworkCommand's owner supplies; notifySuccess and notifyFailure call it once
 * the command's outcome is known.
 */
package com.pelsavio.safesync.model;

public interface CommandCallback {
	/**
	 * Is called when the command has exited successfully.
	 */
	void onSuccess();

    /**
     * Is called when the command has exited with an exception.
     * @param errorMessage The error message.
     */
    void onFailure( String errorMessage );
}
