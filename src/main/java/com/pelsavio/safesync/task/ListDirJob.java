/*
 * Job that lists one page of a folder, sending the device locale as Accept-Language. It maps 404
 * to 10031 and other non-200 replies to 4, and a JSON status of Error with code PERMISSION_DENIED,
 * both compared without case, to 40. On success it parses the body, reports it as result 3, and
 * then stores the raw body and the parsed folder in caches keyed by teamspace key and page.
 */
package com.pelsavio.safesync.task;

import android.os.Handler;
import android.util.Log;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;

import com.pelsavio.safesync.api.CloudFile;
import com.pelsavio.safesync.api.HttpResult;
import com.pelsavio.safesync.api.HumyoApi;
import com.pelsavio.safesync.api.JsonParser;
import com.pelsavio.safesync.api.PostApiResponse;
import com.pelsavio.safesync.cache.CacheEntry;
import com.pelsavio.safesync.cache.CacheManager;
import com.pelsavio.safesync.util.LocaleMapper;

final class ListDirJob extends BaseJob {
	public ListDirJob(String jobId, Handler handler, String url) {
		super(jobId, handler, url, null);
		this.request = new HttpGet(url);
		this.request.addHeader(Const.ACCEPT_LANGUAGE, LocaleMapper.getDeviceLocale());
	}

	@Override
	public final void execute() throws JobException, JSONException {
		HttpResult result = HumyoApi.executeRequest(this.request, this.jobId, true);
		
		if (result.statusCode == 404)
			throw new JobException(10031);
		
		if (result.statusCode != 200)
			throw new JobException(4);
		
	    PostApiResponse postResponse = JsonParser.parseStatus(result.body);
	    if (postResponse.getStatus().equalsIgnoreCase("Error") && postResponse.getCode().equalsIgnoreCase("PERMISSION_DENIED"))
	    	throw new JobException(40);
	    
	    final String body = result.body;
		CloudFile dir = JsonParser.parseFile(body);

	    Log.d("SafeSync.RunTasks", "list dir success");
	    // The result goes out before caching, so a receiver can read the listing before it is in
	    // either cache.
	    finishWithResult(3, dir);
		
		String teamSpaceKey = dir.getTeamspaceKey();
		int page = dir.getPage();
		
		CacheEntry entry = CacheManager.newEntry(teamSpaceKey, page, CacheManager.TYPE_MEMORY, body);
		Log.d("SafeSync.RunTasks", "save dir to cache:" + teamSpaceKey + " @ " + page);
		// newEntry may return null, and then neither the cache manager nor DataManager's cache
		// gets this page.
		if (entry != null) {
			this.dataManager.cacheManager.saveEntry(teamSpaceKey, page, entry);
			DataManager.putCache(teamSpaceKey, page, dir);
		}
	}
	
	@Override
	protected final void onError(JobException jobException) {
		handleError(jobException, 4);
	}
}
