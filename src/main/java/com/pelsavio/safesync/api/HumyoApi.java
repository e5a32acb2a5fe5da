/*
 * Client for the sync server's HTTP calls. Each public method builds or receives a request, sends
 * it through HttpManager with or without auth, and turns the status code and body into a result
 * object or a JobException carrying a numeric code. The JSON calls go through executeRequest,
 * which reads a body only for 200 and 500 responses. Each network method checks the per-job cancel
 * state in the shared static RequestRegistry. Checked exceptions leave through sneakyThrow, so
 * callers can catch JobException without it being declared. createUser needs setContext first, and
 * putFile passes this instance to its upload entity.
 */
package com.pelsavio.safesync.api;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.pelsavio.safesync.task.DataManager;
import com.pelsavio.safesync.task.JobException;
import com.pelsavio.safesync.task.JobPayload;
import com.pelsavio.safesync.task.LocalFileInfo;
import com.pelsavio.safesync.util.AppConfig;
import com.pelsavio.safesync.util.HttpManager;
import com.pelsavio.safesync.util.MoveRequest;
import com.pelsavio.safesync.util.ProgressFileEntity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <PRE>
 * ################################################################################
 * *** Humyo API Interfaces ***
 * <p/>
 * Defines a few useful static functions for talking to the server.
 * Designed as a singleton.
 * ################################################################################
 * </PRE>
 */
public final class HumyoApi {
    static String LOG_TAG = "SafeSync.HumyoApi";
    private static HumyoApi instance = null;
    /**
     * One registry is shared by every job and thread. It answers isCancelled(jobId) for the checks
     * below, and createUser and downloadFile also write to it.
     */
    private static RequestRegistry sessionManager = new RequestRegistry();
    /**
     * These static handlers are set only through setMainHandler and setSecondaryHandler.
     * downloadFile and putFile use their own handler parameters instead.
     */
    public static Handler mainHandler = null;
    public static Handler secondaryHandler = null;

    /**
     * Returns the singleton instance.
     */
    public static synchronized HumyoApi getInstance() {
        // Creates the instance lazily. The method is synchronized so two threads calling at once
        // cannot each build one.
        if (instance == null) {
            instance = new HumyoApi();
        }

        return instance;
    }

    /**
     * Exposes the shared registry so code outside this class, and downloadFile's loop, can reach
     * the same per-job state.
     */
    public static RequestRegistry getSessionManager() {
        return sessionManager;
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private HumyoApi() {
    }

    /**
     * Must be called before createUser, which reads the device id through this context and
     * dereferences it without a null check.
     */
    public final void setContext(Context context) {
        this.context = context;
    }

    // context for doing "createUser"
    private Context context;

    /**
     * Sends a GetAuthKeyRequest with the account and password as a UTF-8 JSON body on the caller's
     * post, without auth. Only a 200 is parsed by JsonParser.parseAuthKey. Any other status,
     * including a 500 whose body executeRequest did read, becomes JobException 63.
     */
    public static FileRecord requestAuthKey(HttpPost post, String account, String password, String jobId) {

        try {
            JSONObject auth = new JSONObject();
            JSONObject obj = new JSONObject();
            obj.put("Account", account);
            obj.put("Password", password);
            auth.put("GetAuthKeyRequest", obj);

            StringEntity entity = new StringEntity(auth.toString(), "utf-8");
            post.setEntity(entity);

            HttpResult result = executeRequest(post, jobId, false);

            if (HttpStatus.SC_OK == result.statusCode) {
                return JsonParser.parseAuthKey(result.body);
            } else {
                throw new JobException(63);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * get http result 1.check response 2.check status code 3.check result body
     * 
     * @param request
     *            request
     * @param jobId
     * @param needAuth
     *            whether the request is sent with authentication
     * @return status code and body of the response
     */

    public static HttpResult executeRequest(HttpUriRequest request, String jobId, boolean needAuth) {

        try {
            Log.d(LOG_TAG, "postAPI for " + jobId);
            // Cancellation is checked before sending and again after the response. A job cancelled
            // during the round trip therefore fails with code 52 before its body is read.
            checkCancelled(jobId, 52);

            HttpResponse response = null;
            // needAuth selects the authenticated send. Only then does checkStatusCode turn 401,
            // 403 and 402 into exceptions, so unauthenticated callers receive those codes in
            // result.statusCode.
            if (needAuth) {
                response = HttpManager.executeWithAuth(request, jobId);
            } else {
                response = HttpManager.execute(request);
            }

            checkCancelled(jobId, 52);
            checkResponse(jobId, response);
            HttpEntity entity = null;
            HttpResult result = new HttpResult();

            // The status is read before any body handling so the auth checks can throw before the
            // stream is touched.
            int statusCode = response.getStatusLine().getStatusCode();
            if (needAuth) {
                checkStatusCode(statusCode);
            }
            result.statusCode = statusCode;
            // A body is read only for 200 and 500, which lets getHostForUser parse an error
            // payload sent with a 500. For any other status the result carries only the code, and
            // body is not set.
            if (statusCode == HttpStatus.SC_OK || statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                // read the response body

                entity = response.getEntity();
                if (entity == null) {
                    Log.e(LOG_TAG, "2post API get empty eintity!!");
                    throw new JobException(54);
                }

                // readStream returns null only when the job was cancelled mid-read. The following
                // checkCancelled turns that into code 52. Code 54 is the fallback if the cancel
                // state no longer reads as set.
                String strResponse = readStream(entity.getContent(), jobId);
                Log.d(LOG_TAG, "post dir fetch end");
                if (strResponse != null) {
                    result.body = strResponse;
                } else {
                    checkCancelled(jobId, 52);
                    Log.e(LOG_TAG, "1post API get empty eintity!!");
                    throw new JobException(54);
                }
            } else {
                // Other statuses are only logged here; each caller decides whether the code is an
                // error.
                Log.e(LOG_TAG, "Post API error on " + statusCode + ": " + request.getURI());
            }

            return result;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }

    }

    /**
     * <DT>
     * 
     * @param String
     *            accountId
     * @param String
     *            authKey
     * @param String
     *            uniqueId
     * @param String
     *            jobId
     * @return GetLicenseResponse
     * 
     * @see GetLicenseResponse.java
     */
    public static GetLicenseResponse getLicense(HttpPost post, String accountId, String authKey, String uniqueId,
            String jobId) {
        // Follows the same pattern as requestAuthKey. It wraps fixed product fields plus the
        // caller's account, auth key and unique id under GetLicenseRequest, sends without auth,
        // and parses a 200 with parseGetLicense. Any other status becomes JobException 67.
        try {

            JSONObject getLicenseRequest = new JSONObject();
            JSONObject obj = new JSONObject();
            obj.put("AccountID", accountId);
            obj.put("AuthKey", authKey);
            obj.put("PID", "OB30");
            obj.put("VID", "USZ1024001");
            obj.put("ServiceID", "7079");
            obj.put("UniqueID", uniqueId);
            obj.put("APPVER", "1.6.0.1128");
            getLicenseRequest.put("GetLicenseRequest", obj);

            StringEntity entity = new StringEntity(getLicenseRequest.toString(), "utf-8");
            post.setEntity(entity);

            HttpResult result = executeRequest(post, jobId, false);

            if (HttpStatus.SC_OK == result.statusCode) {
                return JsonParser.parseGetLicense(result.body);
            } else {
                throw new JobException(67);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * <DT>
     * 
     * @param String
     *            accountId
     * @param String
     *            authKey
     * @param String
     *            uniqueId
     * @param String
     *            locale
     * @param String
     *            model
     * @param String
     *            jobId
     * @return RegisterResponse
     * 
     * @see RegisterResponse.java
     */
    public static RegisterResponse registerWithExistAccount(HttpPost post, String accountId, String authKey, String uniqueId,
            String locale, String model, String jobId) {
        // Posts a RegisterWithExistAccountRequest with the account, auth key, unique id, locale
        // and model, plus fixed identifiers and SubscribeFlag "Y". A 200 is parsed by
        // parseRegisterWithAccount; anything else becomes JobException 65.
        try {

            JSONObject registerWithExistAccountRequest = new JSONObject();
            JSONObject obj = new JSONObject();
            obj.put("AccountID", accountId);
            obj.put("AuthKey", authKey);
            obj.put("SN", "ZZVJ-0000-0000-7079-0000");
            obj.put("PID", "OB30");
            obj.put("VID", "USZ1024001");
            obj.put("UniqueID", uniqueId);
            obj.put("Locale", locale);
            obj.put("Model", model);
            obj.put("APPVER", "1.6.0.1128");
            obj.put("SubscribeFlag", "Y");
            registerWithExistAccountRequest.put("RegisterWithExistAccountRequest", obj);

            StringEntity entity = new StringEntity(registerWithExistAccountRequest.toString(), "utf-8");
            post.setEntity(entity);

            HttpResult result = executeRequest(post, jobId, false);

            if (HttpStatus.SC_OK == result.statusCode) {
                return JsonParser.parseRegisterWithAccount(result.body);
            } else {
                throw new JobException(65);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * <DT>
     * 
     * @param String
     *            accountId
     * @param String
     *            authKey
     * @param String
     *            sub
     * @param String
     *            uniqueId
     * @param String
     *            jobId
     * @return AuthResult
     * 
     * @see AuthResult.java
     */
    public static AuthResult setLicense(HttpPost post, String accountId, String authKey, String sub, String uniqueId, String jobId) {
        // Works like getLicense but uses SetLicenseRequest and carries the caller's SUB value. A
        // 200 is parsed with parseSetLicense; other statuses become JobException 61.
        try {

            JSONObject setLicenseRequest = new JSONObject();
            JSONObject obj = new JSONObject();
            obj.put("AccountID", accountId);
            obj.put("AuthKey", authKey);
            obj.put("PID", "OB30");
            obj.put("VID", "USZ1024001");
            obj.put("SUB", sub);
            obj.put("ServiceID", "7079");
            obj.put("UniqueID", uniqueId);
            obj.put("APPVER", "1.6.0.1128");
            setLicenseRequest.put("SetLicenseRequest", obj);

            StringEntity entity = new StringEntity(setLicenseRequest.toString(), "utf-8");
            post.setEntity(entity);

            HttpResult result = executeRequest(post, jobId, false);

            if (HttpStatus.SC_OK == result.statusCode) {
                return JsonParser.parseSetLicense(result.body);
            } else {
                throw new JobException(61);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * <DT>
     * create account
     * 
     * @param HttpPost
     *            post
     * @param CreateAccountRequest
     *            request
     * @param String
     *            jobId
     * @return the id of the created user
     */
    public final String createUser(HttpPost post, CreateAccountRequest request, String jobId) {
        // Two requests run in order. First a token request goes on the caller's post. Then a
        // CreateUserRequest carrying that token goes on a new post to ServerConfig.createUserUrl.
        // A non-200 at either step, a null token, or any result code other than 0 or 96000004 ends
        // in JobException 49.
        try {

            // create account need a "token" to initialize
            // here after "getToken", we will get a "token"
            String sourceId = null;
            // The device id from TelephonyManager identifies the source. If the service or the id
            // is missing, or the id is empty, a fixed default id is used so the token request can
            // still be sent.
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                sourceId = tm.getDeviceId();
            }

            if ((sourceId == null) || sourceId != null && sourceId.equalsIgnoreCase("")) {
                // fall back to a default source id
                sourceId = "000000000000000";
            }

            // prepare the json request for "getToken"
            JSONObject getToken = new JSONObject();
            JSONObject tokenReq = new JSONObject();
            tokenReq.put("APIKey", "YOUR_API_KEY");
            tokenReq.put("Secret", "YOUR_API_SECRET");
            tokenReq.put("SourceID", sourceId);
            getToken.put("GetTokenRequest", tokenReq);

            // pack the token request
            StringEntity entity = new StringEntity(getToken.toString());
            post.setEntity(entity);
            // send the first token request
            HttpResult result = executeRequest(post, jobId, false);
            // check status code on result
            if (HttpStatus.SC_OK == result.statusCode) {
                // A null token means the 200 body had none, and the create call cannot be made
                // without one.
                String token = JsonParser.parseToken(result.body);
                if (token == null) {
                    Log.e(LOG_TAG, "wrong getToken " + result.body);
                    throw new JobException(49);
                }

                // start to request to create the account
                JSONObject userReq = new JSONObject();
                JSONObject createUserReq = new JSONObject();
                createUserReq.put("Token", token);
                createUserReq.put("Email", request.getEmail());
                createUserReq.put("Password", request.getPassword());
                createUserReq.put("FirstName", request.getFirstName());
                createUserReq.put("LastName", request.getLastName());
                createUserReq.put("Country", request.getCountry());
                createUserReq.put("Locale", request.getLocale());
                // VID comes from ServerConfig.productId here, while the license and register
                // requests in this class send a fixed VID.
                createUserReq.put("VID", ServerConfig.productId);
                createUserReq.put("PID", "OB30");
                createUserReq.put("SN", "ZZMJ-0000-0000-0000-0000");
                createUserReq.put("SubscribeFlag", request.getSubscribeFlag());
                userReq.put("CreateUserRequest", createUserReq);

                HttpPost createUser = new HttpPost(ServerConfig.createUserUrl);
                entity = new StringEntity(userReq.toString(), "utf-8");
                createUser.setEntity(entity);

                // The registry receives the second post under the same jobId before that post is
                // sent.
                sessionManager.updateRequest(jobId, createUser);
                result = executeRequest(createUser, jobId, false);

                if (HttpStatus.SC_OK == result.statusCode) {
                    CreateUserResult createUserResult = JsonParser.parseCreateUser(result.body);

                    // Only code 0 lets userId through to the caller. 96000004 becomes 45, and
                    // every other code becomes 49 after the body is logged.
                    if (createUserResult.resultCode == 0) {
                        // success
                    } else if (createUserResult.resultCode == 96000004) {
                        // email existed
                        throw new JobException(45);
                    } else {
                        // others
                        Log.e(LOG_TAG, "create user error " + result.body);
                        throw new JobException(49);
                    }
                    return createUserResult.userId;
                } else {
                    throw new JobException(49);
                }
                // first token request is fail
            } else {
                throw new JobException(49);
            }

        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * <DT>
     * get file header from server by PutFileInfo
     * 
     * @param String
     *            eTag
     * @param HttpHead
     *            head
     * @param String
     *            jobId
     * @return FileHeaders
     * 
     * @see FileHeaders.java
     */

    public static FileHeaders headFile(String eTag, HttpHead head, String jobId) {

        // Sends the caller's HEAD request with auth. It collects ETag, Last-Modified and
        // Content-Length into a FileHeaders, matching header names case-insensitively.
        Log.d(LOG_TAG, "headFile for " + head.getURI() + " " + jobId);

        checkCancelled(jobId, 52);
        // if we have ETag information, then we should use it below
        if (eTag != null) {
            // With If-None-Match the server may answer 304 instead of 200. The status is stored in
            // the result so the caller can tell an unchanged file from a changed one.
            head.addHeader("If-None-Match", eTag);
        }

        HttpResponse response = HttpManager.executeWithAuth(head, jobId);
        checkCancelled(jobId, 52);
        checkResponse(jobId, response);

        int statusCode = response.getStatusLine().getStatusCode();
        Log.d(LOG_TAG, statusCode + " head file ");
        // Only 401, 403 and 402 throw here. A 404 or any other code is returned in statusCode for
        // the caller to judge.
        checkStatusCode(statusCode);

        FileHeaders resultInfo = new FileHeaders();
        resultInfo.setStatusCode(statusCode);

        for (Header h : response.getAllHeaders()) {
            String name = h.getName();
            if (name.equalsIgnoreCase("ETag")) {
                resultInfo.setETag(h.getValue());
            } else if (name.equalsIgnoreCase("Last-Modified")) {
                resultInfo.setLastModified(h.getValue());
            } else if (name.equalsIgnoreCase("Content-Length")) {
                // A missing Content-Length leaves fileLength at 0. A non-numeric one is logged and
                // also leaves the value unchanged.
                resultInfo.setFileLength(h.getValue());
            }
        }

        return resultInfo;
    }

    /**
     * <DT>
     * read inputstream from HttpManager
     * 
     * @param InputStream
     *            is
     * @param String
     *            jobId
     * @return String, or null if the job was cancelled
     * 
     */
    private static String readStream(InputStream is, String jobId) {
        // Reads up to 8192 chars per call into a StringBuilder and checks the job's cancel state
        // after every read. A cancelled job therefore stops within one chunk of a large body.
        // Characters are decoded with the platform default charset.
        try {
            StringBuilder sb = new StringBuilder(40960);
            char[] data = new char[8192];

            try {
                BufferedReader r = new BufferedReader(new InputStreamReader(is));
                int bytes = 0;

                while ((bytes = r.read(data)) != -1) {
                    if (sessionManager.isCancelled(jobId)) {
                        break;
                    }
                    sb.append(data, 0, bytes);
                }
            } catch (IOException e) {
                throw e;
            } finally {
                // The stream is closed on every path, including a read failure. A failing close is
                // only printed.
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The cancel state is checked again after the loop because the break above leaves a
            // partial body. Returning null then tells executeRequest to treat the read as
            // cancelled.
            if (sessionManager.isCancelled(jobId)) {
                return null;
            } else {
                return sb.toString();
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * <DT>
     * get server host address
     * 
     * @param HttpGet
     *            request
     * @param String
     *            jobId
     * @return String
     * 
     */
    public static String getHostForUser(HttpGet request, String jobId) throws JobException {

        // Both 200 and 500 are accepted because account errors come back as a JSON body whose
        // status is "Error". Any other status becomes JobException 203.
        HttpResult result = executeRequest(request, jobId, false);

        int statusCode = result.statusCode;
        if ((statusCode != HttpStatus.SC_OK) && (statusCode != HttpStatus.SC_INTERNAL_SERVER_ERROR)) {
            Log.e(LOG_TAG, "host error! " + statusCode);
            throw new JobException(203);
        }

        HostForUserResponse host = null;
        try {
            host = JsonParser.parseDataCenter(result.body);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "JSONException while retrieving content from " + result.body, e);
            throw new JobException(40);
        }

        // Error codes map as follows: not activated gives 201, NOT_FOUND 46, unavailable 203,
        // expired 10018, and any other code 10032. Without an error status, the parsed address is
        // returned.
        if (host.getStatus().equalsIgnoreCase("Error")) {

            String errCode = host.getCode();
            Log.e(LOG_TAG, "hostforuser error code is: " + errCode);
            if (errCode.equalsIgnoreCase("ACCOUNT_NOT_YET_ACTIVATED")) {
                throw new JobException(201);
            } else if (errCode.equalsIgnoreCase("NOT_FOUND")) {
                throw new JobException(46);
            } else if (errCode.equalsIgnoreCase("SERVICE_UNAVAILABLE")) {
                throw new JobException(203);
            } else if (errCode.equalsIgnoreCase("ACCOUNT_EXPIRED")) {
                throw new JobException(10018);
            } else {
                throw new JobException(10032);
            }
        } else {
            return host.getAddress();

        }
    }

    /**
     * <DT>
     * login to server return session token
     * 
     * @param HttpUriRequest
     *            command
     * @param String
     *            jobId
     * @return String
     * 
     */
    public static String signIn(HttpUriRequest command, String jobId) throws JobException {

        // Unlike getHostForUser, only a 200 is accepted. A 500 body is still read by
        // executeRequest, but the call raises 203.
        HttpResult result = executeRequest(command, jobId, false);

        int statusCode = result.statusCode;
        if (statusCode != HttpStatus.SC_OK) {
            Log.e(LOG_TAG, "sign in error! " + statusCode);
            throw new JobException(203);
        }

        LoginResponse login = null;
        try {
            login = JsonParser.parseSession(result.body);
        } catch (JSONException e) {
            Log.w(LOG_TAG, "JSONException while retrieving content from " + result.body, e);
            throw new JobException(40);
        }

        // The error mapping matches getHostForUser, except that LOGIN_INVALID and NO_ACCOUNT both
        // give 44 and there is no NOT_FOUND case.
        if (login.getStatus().equalsIgnoreCase("Error")) {
            String errCode = login.getCode();
            Log.d("SafeSync_test", "Login error code is: " + errCode);
            if (errCode.equalsIgnoreCase("ACCOUNT_NOT_YET_ACTIVATED")) {
                throw new JobException(201);
            } else if (errCode.equalsIgnoreCase("LOGIN_INVALID")
                    || errCode.equalsIgnoreCase("NO_ACCOUNT")) {
                throw new JobException(44);
            } else if (errCode.equalsIgnoreCase("SERVICE_UNAVAILABLE")) {
                throw new JobException(203);
            } else if (errCode.equalsIgnoreCase("ACCOUNT_EXPIRED")) {
                throw new JobException(10018);
            } else {
                throw new JobException(10032);
            }
        } else {
            return login.getSessionToken();
        }
    }

    /**
     * params holds name/value pairs in order. For example, {"email","x","service",null} yields a
     * form body with only email=x, because a null value drops its pair. Null or fewer than two
     * elements give a post with no entity. The even-length check runs only past that test, so a
     * single element is accepted silently.
     */
    private static HttpPost buildPost(String url, String[] params) {
        HttpPost post = new HttpPost(url);

        if (params != null && params.length >= 2) {
            if (params.length % 2 != 0) {
                throw new IllegalArgumentException("Params must have an even number of elements.");
            }

            List<NameValuePair> list = new ArrayList<NameValuePair>();
            for (int i = 0; i < params.length; i += 2) {
                // A null in the values indicates to omit this one.
                if (params[i + 1] != null) {
                    list.add(new BasicNameValuePair(params[i], params[i + 1]));
                }
            }
            try {
                // If UTF-8 encoding fails, the error is only logged and the post is returned
                // without a body.
                post.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
            } catch (UnsupportedEncodingException e) {
                Log.e(LOG_TAG, e.getMessage());
            }
        }

        return post;
    }

    /**
     * <DT>
     * Build the login request
     * 
     * @param String
     *            url
     * @param String
     *            email
     * @param String
     *            password
     * @param String
     *            service
     * @return HttpUriRequest
     */
    public static HttpUriRequest buildLoginRequest(String url, String email, String password, String service) {

        // Builds a form post with email, password and service; a null argument omits that field.
        HttpPost post = buildPost(url, new String[] { "email", email, "password", password, "service", service });

        // The User-Agent combines AppConfig.productName with the device's Android release.
        String userAgent = AppConfig.productName + " Android/1.6.0.1128 Android/"
                + Build.VERSION.RELEASE + " 0/0";
        post.addHeader("User-Agent", userAgent);

        return post;
    }

    /**
     * <DT>
     * check http status code
     * 
     * @param int
     *            statusCode
     * 
     */
    public static void checkStatusCode(int statusCode) {

        // Raises JobException 51 for 401 or 403, and 10018 for 402. Every other code, including
        // 404 and 500, returns normally so callers can apply their own rules.
        try {
            if ((HttpStatus.SC_UNAUTHORIZED == statusCode) || (statusCode == HttpStatus.SC_FORBIDDEN)) {
                throw new JobException(51);
            } else if (statusCode == HttpStatus.SC_PAYMENT_REQUIRED) { // 402
                throw new JobException(10018);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }

    }

    public static void setMainHandler(Handler handler) {
        mainHandler = handler;

    }

    /**
     * <DT>
     * send a message to handler
     * 
     * @param Handler
     *            handler
     * @param int
     *            message
     * @param JobPayload
     *            obj
     * 
     * @see JobPayload
     */
    public static void sendMessage(Handler handler, int message, JobPayload obj) {
        // Nothing is sent while DataManager.handler or handler is null. Otherwise obj is delivered
        // to handler as Message.obj.
        if (DataManager.handler != null && handler != null) {
            Message m = handler.obtainMessage(message, obj);
            m.sendToTarget();
        }
    }

    public static void setSecondaryHandler(Handler handler) {
        secondaryHandler = handler;

    }

    /**
     * <DT>
     * move a folder or file to another location on the server using a HTTP MOVE
     * call
     * 
     * 
     * @param MoveRequest
     *            request
     * @param String
     *            jobId
     * 
     * @see MoveRequest
     */
    public static void moveNode(MoveRequest request, String jobId) {

        // Sends the MoveRequest with auth. Cancellation is checked before and after the send.
        try {
            checkCancelled(jobId, 52);
            HttpResponse response = null;

            response = HttpManager.executeWithAuth(request, jobId);

            checkCancelled(jobId, 52);
            checkResponse(jobId, response);
            int statusCode = response.getStatusLine().getStatusCode();
            checkStatusCode(statusCode);

            // Only 201 counts as success, so even 200 or 204 fall into the error branch. A 404
            // becomes 10012, a 412 becomes 10011, and everything else becomes 21.
            if (statusCode == HttpStatus.SC_CREATED) { // 201
            } else {
                Log.d(LOG_TAG, "moveNode response: " + statusCode);
                if (statusCode == HttpStatus.SC_NOT_FOUND) { // 404
                    throw new JobException(10012);
                } else if (statusCode == HttpStatus.SC_PRECONDITION_FAILED) { // 412
                    throw new JobException(10011);
                } else {
                    throw new JobException(21);
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * <DT>
     * check Cancelled
     * 
     * @param String
     *            jobId
     * @param int
     *            code
     */
    private static void checkCancelled(String jobId, int code) {
        // The code argument lets each caller choose its cancel error: 52 for API calls, 8 for
        // downloads and 14 for uploads.
        try {
            if (sessionManager.isCancelled(jobId)) {
                throw new JobException(code);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * <DT>
     * check http response null or not
     * 
     * @param String
     *            jobId
     * @param HttpResponse
     *            response
     */
    private static void checkResponse(String jobId, HttpResponse response) {
        try {
            // A null response becomes JobException 53 here, so the getStatusLine calls that follow
            // never receive null.
            if (response == null) {
                Log.d(LOG_TAG, jobId + " response is null!!!!!!");
                throw new JobException(53);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * <DT>
     * 
     * delete file by http request
     * 
     * @param HttpDelete
     *            request
     * @param String
     *            jobId
     */
    public static void deleteFile(HttpDelete request, String jobId) {

        // Cancellation is checked only before the send. Success is exactly 204. A 404 gives 10010
        // and any other status 23, after checkStatusCode has handled 401, 403 and 402.
        try {
            Log.d(LOG_TAG, "deleteFile:" + request.getURI());
            checkCancelled(jobId, 52);
            HttpResponse response = HttpManager.executeWithAuth(request, jobId);
            checkResponse(jobId, response);
            int statusCode = response.getStatusLine().getStatusCode();

            Log.d(LOG_TAG, "deletefile response code " + statusCode);
            checkStatusCode(statusCode);

            if (statusCode != HttpStatus.SC_NO_CONTENT) {
                Log.e(LOG_TAG, "Delete file error: " + statusCode);
                if (statusCode == HttpStatus.SC_NOT_FOUND) {
                    throw new JobException(10010);
                } else {
                    throw new JobException(23);
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }

    }

    /**
     * <DT>
     * 
     * download file by http request
     * 
     * @param HttpGet
     *            request
     * @param File
     *            file
     * @param Handler
     *            mainHandler
     * @param String
     *            jobId
     * 
     * @see LocalFileInfo
     */
    public static void downloadFile(HttpGet request, File file, Handler mainHandler, String jobId) {

        // Streams the GET response body to file in 2048-byte reads and reports progress to
        // mainHandler. Here mainHandler is the parameter, which shadows the static field of the
        // same name. Statuses 200 and 202 are accepted; 404 gives 10007 and other codes give 7.
        try {
            boolean hasHandler = (mainHandler != null);
            LocalFileInfo local = new LocalFileInfo();
            local.markReady();

            checkCancelled(jobId, 8);

            if (hasHandler) {
                JobPayload obj = new JobPayload();
                obj.setName(jobId);
                // Message 1005 tells the handler the download has started, before the request is
                // sent.
                sendMessage(mainHandler, 1005, obj);
            }
            HttpResponse response = null;
            response = HttpManager.executeWithAuth(request, jobId);
            checkCancelled(jobId, 8);

            checkResponse(jobId, response);
            int statusCode = response.getStatusLine().getStatusCode();
            Log.d(LOG_TAG, "Download file response code " + statusCode);
            checkStatusCode(statusCode);
            if (statusCode == HttpStatus.SC_NOT_FOUND) { // 404, fail
                throw new JobException(10007);
            } else if (statusCode != HttpStatus.SC_OK && statusCode != HttpStatus.SC_ACCEPTED) {
                // all other cases, is failed
                throw new JobException(7);
            }

            InputStream is = null;
            FileOutputStream fos = null;
            try {
                try {
                    Log.d(LOG_TAG, "FileOutputStream" + file.getParent() + "   " + file.getName());
                    // Any failure opening the local file, such as a missing parent directory,
                    // becomes JobException 10034.
                    fos = new FileOutputStream(file);
                } catch (Exception e) {
                    throw new JobException(10034);
                }

                HttpEntity ent = response.getEntity();
                try {
                    is = ent.getContent();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    // An IllegalStateException from getContent is reported as JobException 10001.
                    throw new JobException(10001);
                }
                // contentLength is the length the server reported. The percent below is contentSize
                // relative to it.
                long contentLength = ent.getContentLength();
                long contentSize = 0;
                int previous = 0;
                final int BUFFER_SIZE = 2048;
                byte[] buffer = new byte[BUFFER_SIZE];
                int size = 0;
                while ((size = is.read(buffer)) != -1) {
                    // previous counts reads since the last progress message. Every 3rd read checks
                    // for cancel with code 8, and every 7th sets the job's flag in the registry.
                    // At 18 reads a progress message is sent and the counter resets to 0. In each
                    // cycle, cancel checks fall on reads 3, 6, 9, 12, 15 and 18, and flags on
                    // reads 7 and 14.
                    previous++;
                    if (previous % 3 == 0) {
                        checkCancelled(jobId, 8);
                    }

                    if (previous % 7 == 0) {
                        HumyoApi.getSessionManager().setFlag(jobId, true);
                    }
                    if (hasHandler && previous >= 18) {

                        // send progress in percent to the handler
                        JobPayload obj = new JobPayload();
                        obj.setName(jobId);
                        // Computed before this chunk is added. With contentLength 100000 and contentSize
                        // 36864 this gives 36. The arithmetic is done in long, so 100 * size does
                        // not overflow.
                        obj.setData(new Integer((int) (100 * contentSize / contentLength)));
                        // Message 5 carries the percent as an Integer in the payload data.
                        sendMessage(mainHandler, 5, obj);
                        previous = 0;
                    }

                    fos.write(buffer, 0, size);
                    contentSize += size;
                }

            } finally {
                // Both streams are closed on every exit, including a cancellation thrown inside
                // the loop. Close failures are ignored, so a cancelled job leaves a partial file
                // on disk.
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        // do nothing.
                    }
                }

                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        // do nothing.
                    }
                }
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * <DT>
     * put file into server by Http
     * 
     * @param String
     *            fileLocalPath
     * @param HttpPut
     *            request
     * @param long from
     * @param Handler
     *            handler
     * @param String
     *            jobId
     */
    public final void putFile(String fileLocalPath, HttpPut request, long from, Handler handler, String jobId) {

        // Uploads the byte range from the given offset to the end of the local file through a
        // ProgressFileEntity. The entity receives this instance and the handler. Only 200 or 201
        // succeed; 507 gives 50, 409 gives 10015, and everything else gives 13.
        try {
            Log.d(LOG_TAG, "Dana putFile:" + request.getURI() + " from: " + from + " for file: " + fileLocalPath);

            checkCancelled(jobId, 14);

            File file = new File(fileLocalPath);
            if (file.exists() == false) {
                Log.e(LOG_TAG, "put file not exist");
                throw new JobException(10016);
            }

            long fromPos = from;
            // toPos is the index of the last byte. An empty file gives -1, so any from value, 0
            // included, fails the check below with code 13.
            long toPos = file.length() - 1;
            String range;

            if (fromPos > toPos) {
                Log.e(LOG_TAG, "from > to");
                throw new JobException(13);
            } else {
                range = "bytes " + fromPos + "-" + toPos + "/*";
            }

            HttpResponse response = null;
            try {
                HttpEntity entity = new ProgressFileEntity(file, "application/octet-stream", this, handler, fromPos, toPos, jobId);

                // The header is sent only on a resume. An upload from 0 sends the whole file
                // without Content-Range.
                if (fromPos > 0) {
                    request.setHeader("Content-Range", range);
                }

                request.setEntity(entity);
                JobPayload obj = new JobPayload();
                obj.setName(jobId);
                // Message 10 reaches the handler before the request is executed.
                sendMessage(handler, 10, obj);

                response = HttpManager.executeWithAuth(request, jobId);
            } catch (FileNotFoundException e) {
                Log.e(LOG_TAG, "build upload stream error");
                e.printStackTrace();
                // A FileNotFoundException while building the entity or during the send, for
                // instance if the file is removed after the exists check, becomes 10016. Other
                // IOExceptions propagate unchanged.
                throw new JobException(10016);
            } catch (IOException e) {
                throw e;
            }

            checkResponse(jobId, response);
            int statusCode = response.getStatusLine().getStatusCode();
            Log.d(LOG_TAG, "putFile: " + statusCode);
            checkStatusCode(statusCode);

            if (statusCode != HttpStatus.SC_CREATED && statusCode != HttpStatus.SC_OK) {
                if (statusCode == HttpStatus.SC_INSUFFICIENT_STORAGE) { // 507
                    throw new JobException(50);
                } else if (statusCode == HttpStatus.SC_CONFLICT) { // 409
                    throw new JobException(10015);
                }
                // 507 and 409 are tested first; this throw covers every other non-success status.
                throw new JobException(13);
            }
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked, so at run time the original throwable is thrown as it is,
        // with its type unchanged. The RuntimeException return type only lets call sites write
        // throw sneakyThrow(t), which the compiler treats as ending the block. A JobException
        // thrown inside any try here therefore reaches the caller unchanged.
        throw (T) thrown;
    }
}
// end of HumyoApi class
