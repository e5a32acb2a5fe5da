/*
 * Mutable record of one upload: source and target paths, the source's timestamp, and delete and
 * cancel flags.
 */
package com.pelsavio.safesync.task;

/**
 * A saved upload, as DataManager stores it for resuming.
 */
public final class UploadTaskInfo {
	public String localPath = null;
	public String remotePath = null;
	public long localLastModified = 0;
	public boolean needDeleteLocal = false;
	public boolean cancelled = false;
}
