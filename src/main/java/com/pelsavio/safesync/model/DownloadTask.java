/*
 * Downloads one URL into directory/fileName as a NetworkCommand. doExecute sends a GET through the
 * session's HTTP client and hands the response and progress listener to DownloadStream, which
 * writes the file; it then consumes the entity. onCancel deletes the partly written target.
 */
package com.pelsavio.safesync.model;

import android.util.Log;

import java.io.File;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

public class DownloadTask extends NetworkCommand{
	
	static final String TAG = DownloadTask.class.getSimpleName();
	private ProgressListener listener; 
	private String url;
	private DownloadStream responseSaver = null;
	private String fileName;
	private String directory;
	
	public DownloadTask(ServerSession client, String path, String file, 
			String downloadUrl, CommandCallback callback, ProgressListener progress){
		super(client,callback);
		fileName = file;
		directory = path;
		url = downloadUrl;
		listener = progress;
	}
	protected final void doExecute() throws Exception
	{
		// A null or empty URL makes the command a no-op, so nothing is requested or written.
		if (url != null && !url.equals(""))
		{
			Log.d(TAG,"Download command run");
			request = new HttpGet(url);
			HttpResponse response = HttpUtil.executeChecked(session.getHttpClient(), request);
			responseSaver = new DownloadStream(response, listener);
			Log.d(TAG, directory + "/" + fileName);
			responseSaver.saveToFile(directory + "/" + fileName);
			// Consuming the entity after the save finishes the response stream, so HttpClient can
			// release the connection.
			HttpEntity e = response.getEntity();
			e.consumeContent();
		}
	}
	/**
	 * Builds the same directory + "/" + fileName path as doExecute, so it removes whatever was
	 * written so far; a missing file is ignored.
	 */
	protected final void onCancel() {
		File f = new File(directory + "/" + fileName);
		if (f.exists()) {
			boolean deleted = f.delete();
			Log.d(TAG,"Delete Temp File = " + deleted);
		}
	}
}
