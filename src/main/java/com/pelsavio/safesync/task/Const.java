/*
 * Shared string constants for the task package: a log tag and an HTTP header name.
 */
package com.pelsavio.safesync.task;

final class Const {
	static final String TAG_RUN_TASK = "SafeSync.RunTasks";
	static final String ACCEPT_LANGUAGE = "Accept-Language";

	private Const() {
	}
}
