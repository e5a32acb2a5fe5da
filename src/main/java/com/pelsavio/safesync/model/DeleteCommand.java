/*
 * Deletes a remote file by POSTing to its URL with an action=Delete query. It fails with an
 * exception unless the server answers below 300 with a body.
 */
package com.pelsavio.safesync.model;

import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;

/**
 * Deletes a file on the server.
 */
public class DeleteCommand extends NetworkCommand {
	private static final String TAG = DeleteCommand.class.getSimpleName();
    private final String url;

	public DeleteCommand( ServerSession session, String url ) {
        super( session, null );
		this.url = url;
    }

	@Override
	protected final void doExecute() throws Exception {
        // The query is added with '?', so for example /docs/a.txt becomes
        // /docs/a.txt?action=Delete.
        String deleteUrl = url + "?action=Delete";
        // Stored in the inherited field so that cancel() and perform() can abort it.
        request = new HttpPost( deleteUrl );
    	HttpResponse response = HttpUtil.execute( session.getHttpClient(), request );
        String httpResponse = HttpUtil.getResponseString(response);
        response.getEntity().consumeContent();
        if (httpResponse != null) {
            Log.d(TAG, httpResponse);
        } else {
            // perform() retries an IOException, unlike the fixed HTTP codes 403, 404 and 507.
            throw new IOException("Response's entity is null.");
        }
    }
}
