/*
 * Wraps an outgoing request entity so that the bytes written to the connection pass through a
 * ProgressOutputStream given the expected total and the listener. UploadCommand uses it when a
 * progress listener is supplied.
 */
package com.pelsavio.safesync.model;

import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

final class ProgressEntityWrapper extends HttpEntityWrapper {
    private final long contentLength;
    private final ProgressListener listener;

    public ProgressEntityWrapper(HttpEntity httpEntity, long total, ProgressListener progressListener) {
    	super(httpEntity);
        contentLength = total;
        listener = progressListener;
    }

    public final void writeTo(OutputStream outputStream) throws IOException {
        ProgressOutputStream pos = new ProgressOutputStream( outputStream, contentLength, listener );
        try {
            wrappedEntity.writeTo( pos );
        } catch( IOException ex ) {
            throw ex;
        } finally {
            // Closed even when writing fails; the write exception is rethrown unchanged.
            pos.close();
        }
    }
}
