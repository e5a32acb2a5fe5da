/*
 * Logs in with the session's credentials to obtain a session token. It POSTs a form to the
 * server's token path, parses the JSON reply and stores its "sessiontoken" value in the session.
 * NetworkCommand.performRetry runs it after a 401, and perform() retries it like any other
 * command.
 */
package com.pelsavio.safesync.model;

import android.os.Build;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

import com.pelsavio.safesync.api.ServerConfig;

public class SessionTokenCommand extends NetworkCommand {
	private static final String TAG = SessionTokenCommand.class.getSimpleName();

	private String loginUrl;

	public SessionTokenCommand( ServerSession session ) {
		super( session, null );
        loginUrl = session.serverUrl + ServerConfig.sessionTokenPath;
	}

	@Override
    public final void doExecute() throws Exception {
    	if( loginUrl != null ) {
    		// createPost leaves out any credential field that is null.
    		request = HttpUtil.createPost( loginUrl, new String[] {
                "service", ServerConfig.serviceKey,
                "loginName", session.loginName,
                "password", session.password,
                "realm", session.realm
        	});
            request.addHeader( "User-Agent", "SafeSync Android/"+Build.VERSION.RELEASE);
            Log.d( TAG, "Session command run" );
            // A status of 300 or above throws here, before any JSON is parsed.
            HttpResponse response = HttpUtil.execute( session.getHttpClient(), request );
            String httpResponse = HttpUtil.getResponseString(response);
            response.getEntity().consumeContent();
            if (httpResponse != null) {
                try {
                    JSONObject jsonObject = new JSONObject(httpResponse);
                    session.sessionToken = jsonObject.getString( "sessiontoken" );
                } catch (JSONException ex) {
                    // A reply that is not JSON, or lacks the key, becomes an IOException, which
                    // perform() retries.
                    throw new IOException("Parse JSON error.");
                }
            } else {
                throw new IOException("Response's entity is null.");
            }

        }
    }
}
