package com.pelsavio.safesync.task;

import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import java.net.SocketTimeoutException;

import javax.net.ssl.SSLException;

import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.json.JSONObject;

import com.pelsavio.safesync.api.HumyoApi;
import com.pelsavio.safesync.api.HttpResult;
import com.pelsavio.safesync.api.JsonParser;
import com.pelsavio.safesync.api.ServerConfig;
import com.pelsavio.safesync.api.ShareUriResponse;

/**
 * 
 * Get sharable link task
 * 
 */
final class GetShareLinkTask extends BaseJob {
	private String password = "";
	private String expires = "";
	/**
	 * Chooses the 404 code: 10025 for the owner, 10024 otherwise.
	 */
	private boolean isOwner = false;

	/**
	 * 
	 * @param jobTag
	 * @param handler
	 * @param requestUri
	 * @param headUri
	 * @param pwd
	 * @param expiredate
	 * @param isOwner
	 */
	public GetShareLinkTask(String jobTag, Handler handler, String requestUri,
			String headUri, String pwd, String expiredate, boolean isOwner) {
		super(jobTag, handler, requestUri, null);
		this.password = pwd;
		this.expires = expiredate;
		// The first request is a HEAD on headUri; url is kept for the create call.
		request = new HttpHead(headUri);
		this.isOwner = isOwner;
	}

	/**
	 * Used for all three responses, so a 404 on the create or fetch call also gives 10025 or
	 * 10024.
	 */
	private void checkResponse(int statusCode) throws JobException {
		if (statusCode == HttpStatus.SC_NOT_FOUND) {
			if (isOwner)
				throw new JobException(10025);
			else
				throw new JobException(10024);

		} else if (statusCode != HttpStatus.SC_OK) {
			throw new JobException(33);
		}

	}

	@Override
	public final void execute() {
		try {
			// request head
			checkResponse(HumyoApi.headFile(null,
					(HttpHead) request, jobId).getStatusCode());

			String hostUrl = ServerConfig.baseUrl;
			StringBuilder urlStr = new StringBuilder(100);
			// url is a path appended to ServerConfig.baseUrl, e.g. path /f gives baseUrl +
			// "/f?action=Create&entity=link".
			urlStr.append(String.format(hostUrl + "%s?action=Create&entity=link",
					url));

			// A null password or expires leaves that parameter out; an empty string still adds it
			// with no value. The password is encoded, so spaces, & # % reach the server as typed.
			if (password != null)
				urlStr.append(String.format("&password=%s", Uri.encode(password)));
			if (expires != null)
				urlStr.append(String.format("&expires=%s", expires));

			Log.d("SafeSync.RunTasks", "Get sharable link: " + url);
			// request now points at a new object, so it is registered again under jobId before it
			// is sent.
			request = new HttpPost(urlStr.toString());

			// update request tag in request registry
			requestRegistry.updateRequest(jobId, request);

			// make create link request
			HttpResult result;
			// Each of these three exceptions triggers exactly one retry. If the retry throws,
			// run() reports 10002, or 10003 for SSLPeerUnverifiedException.
			try {
				// the request may throw these without declaring them; the dead throws let the catches below compile
				if (false) throw (SSLException) null;
				if (false) throw (SocketTimeoutException) null;
				if (false) throw (ClientProtocolException) null;
				result = HumyoApi.executeRequest(request, jobId, true);
			} catch (ClientProtocolException exc) {
				exc.printStackTrace();
				Log.d("SafeSync.RunTasks",
						"ClientProtocolException! Try to get the sharable link again manually.");
				result = HumyoApi.executeRequest(request, jobId, true);
			} catch (SSLException exc) {
				exc.printStackTrace();
				Log.d("SafeSync.RunTasks",
						"SSLException! Try to get the sharable link again manually.");
				result = HumyoApi.executeRequest(request, jobId, true);
			}catch(SocketTimeoutException exc){
				exc.printStackTrace();
				Log.d("SafeSync.RunTasks",
				"SocketTimeoutException! Try to get the sharable link again manually.");
			result = HumyoApi.executeRequest(request, jobId, true);
			}

			checkResponse(result.statusCode);
			// parse response json object
			ShareUriResponse object = JsonParser.parseUpload(result.body);
			// A 200 response can still report Error in its body; the body code picks 37, 51 or 33.
			if (object.getStatus().equalsIgnoreCase("Error")) {
				String error = object.getCode();
				Log.i("SafeSync.RunTasks", "share link error code: " + error);
				if (error.equalsIgnoreCase("VERIFICATION_REQUIRED"))
					throw new JobException(37);
				else if (error.equalsIgnoreCase("PERMISSION_DENIED"))
					throw new JobException(Status.PERMISSION_DENY);
				else
					throw new JobException(33);
			}
			// make Get share link http request
			String shareUrl = object.getShareLink();
			if (shareUrl == null)
				throw new JobException(33);
			// Strips every /api/v1 and puts one prefix back, so /api/v1/links/7 and /links/7 both
			// become hostUrl + "/api/v1/links/7?columns=shareLinkUri".
			shareUrl = shareUrl.replace("/api/v1", "");
			request = new HttpGet(String.format("%s/api/v1%s?columns=shareLinkUri",
					hostUrl, shareUrl));
			requestRegistry.updateRequest(jobId, request);
			result = HumyoApi.executeRequest(request, jobId, true);
			checkResponse(result.statusCode);
			JSONObject jsonObj = new JSONObject(result.body);
			String sharelink = jsonObj.getString("shareLinkUri");
			if (sharelink == null)
				throw new JobException(33);
			finishWithResult(32, sharelink);
		} catch (Throwable exc) {
			throw sneakyThrow(exc);
		}
	}

	@Override
	protected final void onError(JobException exc) {
		handleError(exc, 33);
	}

	/**
	 * Rethrows any exception unchanged, so that run() can handle it
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable exc) throws T {
		throw (T) exc;
	}

}
