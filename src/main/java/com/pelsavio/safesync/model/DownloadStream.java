/*
 * Wraps an HTTP response body as an input stream, splits its Content-Type into a media type and a
 * charset, and copies the body to a file while limiting how often progress is reported. The
 * constructor requires an entity and records its length. saveToFile then reads to the end of the
 * stream and checks the byte count against that length. It closes both the file and this stream,
 * so each object serves a single save.
 */
package com.pelsavio.safesync.model;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.protocol.HTTP;

final class DownloadStream extends FilterInputStream {
    private final ProgressListener listener;
    private long contentLength;
    private String contentType;
    private String charset;

    public DownloadStream( HttpResponse response, ProgressListener progressListener ) throws IOException {
        // FilterInputStream takes its source at construction; null is passed here, and the
        // inherited in field is filled once the entity is known.
        super( null );
        listener = progressListener;
        HttpEntity entity = response.getEntity();
        if( entity == null ) {
            throw new IOException("No entity from HttpResponse");
        }
        in = entity.getContent();
        // A negative value means the server sent no length, and saveToFile then skips its
        // truncation check.
        contentLength = response.getEntity().getContentLength();
        Header contentTypeHeader = response.getFirstHeader( HTTP.CONTENT_TYPE );
        if( contentTypeHeader != null ) {
            String contentTypeString = contentTypeHeader.getValue();
            if( contentTypeString != null ) {
                // For "text/plain; charset=UTF-8" the parts are "text/plain" and "charset=UTF-8",
                // which give contentType "text/plain" and charset "UTF-8"; only the second part is
                // searched for a charset.
                String[] values = contentTypeString.split( ";" );
                if( values.length > 0 ) {
                    contentType = values[0].trim();
                }
                if( values.length > 1 ) {
                    String[] temp = values[1].split("=");
                    if( temp.length > 1 ) {
                        charset = temp[1].trim();
                    }
                }
            }
        }
    }

    public final void saveToFile( String filePath ) throws IOException {
        BufferedOutputStream bos = null;
        try {
            bos = new BufferedOutputStream( new FileOutputStream(filePath) );
            byte[] data = new byte[4096];
            int count;
            // Starting at 0 makes the first chunk report at once, because the current clock minus
            // 0 is far above 500 ms.
            long start = 0;
            long total = 0;
            while( (count = read(data)) != -1 ) {
                bos.write( data, 0, count );
                total += count;
                if( listener != null ) {
                    // Report progress at most every 500 ms
                    long current = System.currentTimeMillis();
                    if (current - start > 500) {
                        // For example, a total of 2,500 bytes with a contentLength of 10,000
                        // reports a percent of 25.
                        listener.onProgress(total, (int) ( (double)total / (double)contentLength * 100 ));
                        start = current;
                    }
                }
            }
            // For example, a declared length of 10,000 with only 9,000 bytes read means the body
            // ended early.
            if( contentLength > 0 && total < contentLength ) {
                throw new IOException("Download data broken");
            }
            bos.flush();
        } catch( IOException ex ) {
            Log.d( DownloadTask.TAG, "Download Exception = "+ex.toString() );
            throw ex;
        } finally {
            if( bos != null ) {
                try {
                    bos.close();
                } catch( IOException ex ) {
                }
            }
            try {
                // Closing this stream closes the entity content. Errors while closing are dropped
                // so that any earlier exception still propagates.
                close();
            } catch( IOException ex ) {
            }
        }
    }
}
