/*
 * Job that produces an authenticated media URL through four requests. A HEAD on the formatted url
 * must return 200, with 404 giving 10007 and other codes 10033. The job then signs in with the
 * stored account to get a session token, GETs baseUrl plus the content url, parses a media URL
 * from the JSON body, and HEADs that URL, where 406 and 415 map to 10406 and 10415. Each request
 * after the first is handed to the registry through updateRequest under this job's id before it is
 * sent.
 */
package com.pelsavio.safesync.task;

import android.os.Handler;
import android.util.Log;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpRequestBase;
import org.json.JSONException;

import com.pelsavio.safesync.api.FileHeaders;
import com.pelsavio.safesync.api.HttpResult;
import com.pelsavio.safesync.api.HumyoApi;
import com.pelsavio.safesync.api.JsonParser;
import com.pelsavio.safesync.api.ServerConfig;
import com.pelsavio.safesync.util.AppPrefs;

final class GetAuthUrlJob extends BaseJob {
	public GetAuthUrlJob(String id, Handler handler, String contentUrl, String formattedUrl) {
		super(id, handler, contentUrl, null);
		this.request = new HttpHead(formattedUrl);
	}

	@Override
	public final void execute() throws JobException, JSONException {
		FileHeaders checkHead;
        int statusCode;
        
        checkHead = HumyoApi.headFile(null, (HttpHead)request, jobId);
        statusCode = checkHead.getStatusCode();

        if (statusCode == 404) {
        	throw new JobException(10007);
        }
        
        if (statusCode != 200) {
        	throw new JobException(10033);
        }
        
        // The super constructor stored contentUrl as url, so the GET goes to ServerConfig.baseUrl
        // followed by that path.
        String baseUrl = ServerConfig.baseUrl;
        String loginPostUrl = baseUrl + ServerConfig.sessionTokenPath;
        String sessionToken = null;
        
    	HumyoApi.getInstance();
    	request = (HttpRequestBase) HumyoApi.buildLoginRequest(loginPostUrl, AppPrefs.getAccount(), AppPrefs.getPassword(), ServerConfig.serviceKey);
    	this.requestRegistry.updateRequest(this.jobId, request);
    	
    	sessionToken = HumyoApi.signIn(request, jobId);
    	String formatURL = String.format("%s%s", baseUrl, url);
    	Log.d("SafeSync.RunTasks", "get formatURL: " + formatURL);

    	request = new HttpGet(formatURL);
        this.requestRegistry.updateRequest(this.jobId, request);
		HttpResult response = HumyoApi.executeRequest(request, jobId, true);
        statusCode = response.statusCode;
        
        // Here 404 and other failures both map to 10033, unlike the first HEAD, which reports 404
        // separately as 10007.
        if (statusCode == 404) {
        	throw new JobException(10033);
        }
		
        if (statusCode != 200) {
        	throw new JobException(10033);
        }
        String mediaUrl = JsonParser.parseMediaUrl(response.body);

        if (mediaUrl == null) {
        	throw new JobException(10033);
        }
        
        request = new HttpHead(mediaUrl);
        this.requestRegistry.updateRequest(this.jobId, request);
        checkHead = HumyoApi.headFile(null, (HttpHead)request, jobId);
        statusCode = checkHead.getStatusCode();
        
        if (statusCode == 406)
        	throw new JobException(10406);
        else if (statusCode == 415)
            throw new JobException(10415);
        	
        if (statusCode != 200)
        	throw new JobException(10033);

        String result;
        // Appends the session token as _auth with the matching separator: "h/m?x=1" becomes
        // "h/m?x=1&_auth=T", and "h/m" becomes "h/m?_auth=T".
        if (mediaUrl.contains("?"))
        	result = mediaUrl + "&_auth=" + sessionToken;
        else
        	result = mediaUrl + "?_auth=" + sessionToken;
        
        finishWithResult(41, result);
	}

	@Override
	protected final void onError(JobException error) {
		// Errors go through handleError with 10033 passed alongside the thrown exception.
		handleError(error, 10033);
	}
}
