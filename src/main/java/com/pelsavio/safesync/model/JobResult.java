/*
 * The outcome that NetworkCommand.perform returns: Unkown until the command settles, then
 * Successful, Failed or Cancelled.
 */
package com.pelsavio.safesync.model;

/**
 * JobResult is used to indicate result of execution .
 *
 */

public enum JobResult {
	Unkown,
	Successful,
	Failed,
	Cancelled;
}
