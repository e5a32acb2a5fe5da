/*
 * Uploads a local file with an HTTP PUT, optionally compressing it first and reporting progress,
 * and cleans up after a cancel. doExecute raises stage from 0 to 2 as it prepares and then sends.
 * perform() calls onCancel on a cancel; it deletes any temporary local copy. Once stage 2 was
 * reached, onCancel also removes the remote file with a DeleteCommand on a separate thread and
 * waits up to 10 s for it.
 */
package com.pelsavio.safesync.model;

import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpException;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHeader;

import com.pelsavio.safesync.util.ImageCompressor;

public class UploadCommand extends NetworkCommand {
	static final String TAG = UploadCommand.class.getSimpleName();

    /**
     * Read by onCancel, where only stage 2 triggers a remote delete; the value is kept across
     * retries.
     */
    private int stage = 0; //0:Not Start, 1:Created the local resource etc, 2:Sent Request
    
	private String baseUrl;
	private String remotePath;
	private String localPath;
	/**
	 * True when localPath is a compressed copy, or a path containing .safesync4tmp or /data/data;
	 * that file is deleted after the upload or on cancel.
	 */
	private boolean deleteLocalFile = false;
    private int chunkSize;
	private ProgressListener progressListener;

	/**
	 * Constructor for UploadCommand.
	 *
	 * @param sess The ServerSession is used to get the HttpClient.
	 */
	public UploadCommand( ServerSession sess, String url, String rPath,
        String lPath, CommandCallback cb, ProgressListener pl, int chunkSize ) {
        super( sess, cb );
        remotePath = rPath;
		baseUrl = url;
        localPath = lPath;
        progressListener = pl;
        this.chunkSize = chunkSize;
    }

	@Override
	protected final void doExecute() throws Exception {
    	// A missing URL or remote path returns without uploading, so perform() records Successful.
    	if( baseUrl == null || baseUrl.equals("") || remotePath == null || remotePath.equals("") ) {
    		return;
    	}
    	FileInputStream fis = null;
    	Log.d( TAG, "Upload command run" );
		stage = 1;
		
		// A positive chunkSize is passed to ImageCompressor; a non-null result is a new file that
		// replaces localPath and is deleted afterwards.
		if (chunkSize > 0) {
			ImageCompressor compressor = new ImageCompressor(chunkSize);
			String resizeImage = compressor.compressImage(localPath);
			if (resizeImage != null) {
				localPath = resizeImage;
				deleteLocalFile = true;
			}
		}

		// The InterruptedException leads perform() to call onCancel instead of retrying.
		if(cancelled){
            throw new InterruptedException();
        }

		// Set before the request is built, so any cancel from here on also deletes the remote
		// path.
		stage = 2;

		if (localPath.contains(".safesync4tmp") || localPath.contains("/data/data")) {
			deleteLocalFile = true;
		}

		File localFile = new File( localPath );
        try {
        	fis = new FileInputStream( localFile );
			long localFileLen = localFile.length();
			// Uri.encode also encodes '/', so a remote path "a/b c.txt" becomes "a%2Fb%20c.txt"
			// appended to baseUrl.
			HttpPut put = new HttpPut(baseUrl + Uri.encode(remotePath));
			put.addHeader( new BasicHeader("X-Humyo-Create-Dirs", "1") );
			// Not chunked and given the file length, so the request carries a Content-Length of
			// that size.
			HttpEntity entity = new InputStreamEntity( fis, localFileLen );
			((InputStreamEntity) entity).setContentType( "application/octet-stream" );
			((InputStreamEntity) entity).setChunked(false);
            if (progressListener != null) {
                entity = new ProgressEntityWrapper(entity, localFileLen, progressListener);
            }
			put.setEntity(entity);

			// Published so that cancel() can abort the transfer partway.
			this.request = put;
            HttpResponse response = HttpUtil.executeChecked( session.getHttpClient(), put );
            int statusCode = response.getStatusLine().getStatusCode();
            // The reply is read to its end, so its pooled connection is released.
            if (response.getEntity() != null) {
                response.getEntity().consumeContent();
            }
            // executeChecked already rejects 300 and above; this narrows success to 200 and 201,
            // so a 204, for example, becomes HttpException "204", which perform() retries.
            if (statusCode != HttpStatus.SC_CREATED && statusCode != HttpStatus.SC_OK) {
            	throw new HttpException( Integer.toString(statusCode) );
            }
        } catch( Exception ex ) {
        	Log.d( TAG, "Upload Exception = "+ex.toString() );
        	throw ex;
        } finally {
			// The local file is deleted only if it was opened; a failure before opening leaves it
			// in place.
			if( fis != null ) {
				fis.close();
				if( deleteLocalFile ) {
					localFile.delete();
				}
			}
        }
    }

	@Override
	protected final void onCancel() {
		if( deleteLocalFile ) {
			File f = new File( localPath );
			if( f.exists() ) {
				f.delete();
            }
        }
        // Stage 2 means the PUT may have started, so a partial file may exist on the server.
        if( stage > 1 ){
            // Delete the partially uploaded remote file.
            DeleteCommand deleteCmd = new DeleteCommand( session, baseUrl+Uri.encode(remotePath) );
            deleteCmd.setSingleRetry();
            Thread th = new Thread( new UploadCancelTask(this, deleteCmd) );
            try {
                th.start();
                // Waits at most 10 s; if the delete is still running, onCancel returns and the
                // thread carries on alone.
                th.join( 10000 );
            } catch( InterruptedException e ) {
                Log.d(TAG, "Upload doCancelJob() InterruptedException");
            }
        }
    }
}
