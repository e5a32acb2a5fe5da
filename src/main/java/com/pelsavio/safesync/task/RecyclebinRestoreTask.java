/*
 * Job with the same flow as the delete job: it POSTs to the given URI, maps a 404 or an Error body
 * to status codes, and reports event 134 on success. A 404 and NOT_FOUND become
 * LAST_BREADCRUMB_NODE_IS_NOT_FOLDER_ERROR, NAME_TAKEN becomes NAME_ALREADY_EXISTS_ERROR and
 * PERMISSION_DENIED becomes PERMISSION_DENY; other failures become REBINEMPTY_TASK_FAILED.
 */
package com.pelsavio.safesync.task;

import android.os.Handler;
import android.util.Log;

import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONException;

import com.pelsavio.safesync.api.HumyoApi;
import com.pelsavio.safesync.api.HttpResult;
import com.pelsavio.safesync.api.JsonParser;
import com.pelsavio.safesync.api.PostApiResponse;

final class RecyclebinRestoreTask  extends BaseJob {

	public RecyclebinRestoreTask(String jobId, Handler handler,
			String requestUri) {
		super(jobId, handler, requestUri,null);
		request = new HttpPost(requestUri);
	}
	@Override
	public  final void execute() throws JobException,JSONException {
		HttpResult result = HumyoApi.executeRequest(request, jobId, true);
		int statusCode = result.statusCode;
		if (statusCode == HttpStatus.SC_NOT_FOUND) {
			throw new JobException(Status.LAST_BREADCRUMB_NODE_IS_NOT_FOLDER_ERROR);
		}
		else if(statusCode == HttpStatus.SC_OK){
			
		}
		else{
			throw new JobException(Status.REBINEMPTY_TASK_FAILED);
		}
		Log.d("SafeSync.RunTasks","  "+ result.body);
		PostApiResponse object = JsonParser.parseStatus(result.body);
		// Status and code compare case-insensitively; a null status or code throws
		// NullPointerException, which run() reports as 10001.
		if(object.getStatus().equalsIgnoreCase("Error")){
			String errCode = object.getCode();
			if(errCode.equalsIgnoreCase("NAME_TAKEN"))
				throw new JobException(Status.NAME_ALREADY_EXISTS_ERROR);
			else if(errCode.equalsIgnoreCase("NOT_FOUND"))
				throw new JobException(Status.LAST_BREADCRUMB_NODE_IS_NOT_FOLDER_ERROR);
			else if(errCode.equalsIgnoreCase("PERMISSION_DENIED"))
				throw new JobException(Status.PERMISSION_DENY);
			else{
				Log.d("SafeSync.RunTasks","RecyclebinDeleteTask return error: "+object);
				throw new JobException(Status.REBINEMPTY_TASK_FAILED);
			}
		}
		finishWithResult(134,null) ;
	
	}

	@Override
	protected final void onError(JobException exc) {
            // Codes 53 and 54 are also reported as REBINEMPTY_TASK_FAILED, while 52 sends nothing.
            handleError(exc, Status.REBINEMPTY_TASK_FAILED);
	}

}
