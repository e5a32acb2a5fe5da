package com.pelsavio.safesync.util;

import android.os.Handler;

import com.pelsavio.safesync.api.HumyoApi;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.entity.AbstractHttpEntity;

/**
 * Upload body: the bytes from..to of a file, read through ProgressInputStream, which reports
 * progress (message 11) and stops when the job is cancelled. Sent once, not repeatable.
 */
public final class ProgressFileEntity extends AbstractHttpEntity {
	private final ProgressInputStream content;
	private final long length;

	public ProgressFileEntity(File file, String contentType, HumyoApi api, Handler handler, long from, long to,
			String jobId) throws FileNotFoundException {
		this.content = new ProgressInputStream(file, api, handler, jobId, from, to);
		this.length = to - from + 1;
		setContentType(contentType);
	}

	public final boolean isRepeatable() {
		return false;
	}

	public final long getContentLength() {
		return this.length;
	}

	public final InputStream getContent() {
		return this.content;
	}

	public final void writeTo(OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[4096];
			int n;
			while ((n = this.content.read(buffer, 0, buffer.length)) != -1) {
				out.write(buffer, 0, n);
			}
			out.flush();
		} finally {
			this.content.close();
		}
	}

	public final boolean isStreaming() {
		return true;
	}
}
