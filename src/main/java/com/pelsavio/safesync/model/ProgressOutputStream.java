/*
 * Output stream wrapper that counts the bytes written through it. When a listener is given, it
 * reports the running count and a percentage of contentLength at most about every 500 ms.
 */
package com.pelsavio.safesync.model;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class ProgressOutputStream extends FilterOutputStream{
	
	private final ProgressListener listener;
	private long totalBytes;
	private long lastReportTime = 0;
	private long reportIntervalMs = 0;
	private long bytesWritten = 0;
	
	public ProgressOutputStream(OutputStream out, long contentLength, ProgressListener listener) {
		super(out);
		totalBytes = contentLength;
		this.listener = listener;
		if(listener!=null)
			reportIntervalMs = 500;
	}
	@Override
	public final void write(int oneByte) throws IOException {
		super.write(oneByte);
		++bytesWritten;
		if (listener != null) {
			long currentTime = System.currentTimeMillis();
			if(currentTime - lastReportTime > reportIntervalMs){
				lastReportTime = currentTime;
				// The percentage is truncated, e.g. 2500 of 10000 bytes gives 25.
				listener.onProgress(bytesWritten, (int)((double)bytesWritten/ (double) totalBytes * 100));
			}
		}
	}
	@Override
	public final void write(byte[] buffer, int offset, int count) throws IOException{
		// Writes straight to out instead of super.write, whose FilterOutputStream version loops
		// through the overridden write(int) and would count every byte twice.
		out.write(buffer, offset, count);
		bytesWritten += count;
		if (listener != null) {
			long currentTime = System.currentTimeMillis();
			if(currentTime - lastReportTime > reportIntervalMs){
				lastReportTime = currentTime;
				listener.onProgress(bytesWritten, (int)((double)bytesWritten/ (double) totalBytes * 100));
			}
		}
	}
}
