/*
 * Wraps a file stream used for transfers, starting at a resume offset and reporting percentage
 * progress to a Handler as bytes are read. Reads also mark the task in the session manager's
 * registry. A cancellation recorded there makes the bulk read report end of stream.
 */
package com.pelsavio.safesync.util;

import android.os.Handler;

import com.pelsavio.safesync.api.HumyoApi;
import com.pelsavio.safesync.api.RequestRegistry;
import com.pelsavio.safesync.task.JobPayload;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ProgressInputStream extends InputStream {
	private HumyoApi taskController;
	private Handler progressHandler;
	private String taskId;
	private InputStream fileStream;
	private long totalSize;
	private int lastReadCount;
	private long bytesRead;
	private int readCounter;
	private RequestRegistry cancelStore;
	private boolean progressSent;
	
	/**
	 * Skips the first bytesRead bytes so a resumed transfer continues from that offset. Counting
	 * starts from the same value, so percentages cover the whole file. Any failure, including a
	 * missing file, escapes unchecked through rethrowUnchecked.
	 */
	public ProgressInputStream(File aFile, HumyoApi aProcessor, Handler aHandler, String taskId, long bytesRead, long size) {
		this.taskController = null;
		this.progressHandler = null;
		this.taskId = null;
		this.fileStream = null;
		this.totalSize = 0;
		this.lastReadCount = 0;
		this.bytesRead = 0;
		this.readCounter = 0;
		this.cancelStore = null;
		this.progressSent = false;
		try {
			this.fileStream = new FileInputStream(aFile);
			// Adding one keeps the divisor above zero for an empty file and keeps the percentage
			// below 100: with size 99 and 99 bytes read, 100*99/100 gives 99.
			this.totalSize = 1 + size;
			this.taskController = aProcessor;
			this.progressHandler = aHandler;
			this.taskId = taskId;
			this.bytesRead = bytesRead;
			this.cancelStore = HumyoApi.getSessionManager();
			long skipped;
			while (bytesRead != 0) {
				skipped = this.fileStream.skip(bytesRead);
				bytesRead -= skipped;
			}
		} catch (Throwable e) {
			throw rethrowUnchecked(e);
		}
	}

	public final void close() throws IOException {
		this.fileStream.close();
	}

	public final int read() throws IOException {
		this.bytesRead += 1;
		this.cancelStore.setFlag(this.taskId, true);
		return this.fileStream.read();
	}

	public final int read(byte[] buffer, int offset, int length) throws IOException {
		// A cancelled task looks like end of stream, so the consumer stops without an exception.
		if (this.cancelStore.isCancelled(this.taskId)) {
			return -1;
		}
		this.lastReadCount = this.fileStream.read(buffer, offset, length);
		
		if (this.lastReadCount > 0) {
			this.bytesRead += this.lastReadCount;
			this.readCounter += 1;
			
			// Marks the task on every fourth successful read. Because the counter resets at 14,
			// this happens on reads 4, 8 and 12 of each cycle.
			if (this.readCounter % 4 == 0) {
				this.cancelStore.setFlag(this.taskId, true);
			}
			
			if (this.readCounter >= 14) { // send progress every 14 reads
				JobPayload payload = new JobPayload();
				payload.setName(this.taskId);
				// Long arithmetic avoids overflow before dividing: 5,000 of 10,001 bytes gives
				// 500,000 / 10,001 = 49.
				payload.setData(new Integer((int) (100L * this.bytesRead / this.totalSize)));
				HumyoApi.sendMessage(this.progressHandler, 11, payload);
				this.readCounter = 0;
				this.progressSent = true;
			}
			
			// report progress once right after the first read
			if (!this.progressSent) {
				this.progressSent = true;
				JobPayload payload = new JobPayload();
				payload.setName(this.taskId);
				payload.setData(new Integer((int) (100L * this.bytesRead / this.totalSize)));
				HumyoApi.sendMessage(this.progressHandler, 11, payload);
			}
		}
		
		return this.lastReadCount;
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
