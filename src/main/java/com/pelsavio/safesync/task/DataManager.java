/*
 * Turns UI requests for a remote file store into server URLs and background jobs. It covers
 * listing, search, uploads, downloads, sharing, the recycle bin, sign-in, account creation,
 * licensing and device registration. Most request methods build a URL from ServerConfig.baseUrl,
 * take a new four-character job id and pass a job to runTask. runTask registers the job's request
 * with the session manager under that id, so cancelTask can abort it, then runs the job on a
 * daemon thread. Results come back as Handler messages. Most jobs use the static handler, while
 * the sign-in and account jobs use HumyoApi's handlers or a caller's callback. init must run
 * before instance methods that touch cacheManager or prefs, and setUploadTaskPaths must run before
 * the upload-resume methods read or write SharedPreferences.
 */
package com.pelsavio.safesync.task;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Random;

import org.apache.http.client.methods.HttpGet;
import org.json.JSONException;

import com.pelsavio.safesync.api.CloudFile;
import com.pelsavio.safesync.api.CreateAccountRequest;
import com.pelsavio.safesync.api.FileHeaders;
import com.pelsavio.safesync.api.FileInfo2;
import com.pelsavio.safesync.api.FileProcessUtil;
import com.pelsavio.safesync.api.JsonParser;
import com.pelsavio.safesync.api.RequestHandle;
import com.pelsavio.safesync.api.ServerConfig;
import com.pelsavio.safesync.api.HumyoApi;
import com.pelsavio.safesync.cache.CacheEntry;
import com.pelsavio.safesync.cache.CacheManager;
import com.pelsavio.safesync.util.AppConfig;
import com.pelsavio.safesync.util.AppPrefs;
import com.pelsavio.safesync.util.NetworkStatus;

public final class DataManager {
    /**
     * Holds 62 symbols, which is why newJobId draws its indexes with nextInt(62).
     */
    private static final String alphanumerics = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    static String TAG = "SafeSync.DataManager";
    /**
     * Set by init. hasEnoughSpace reads it to build a NetworkStatus, so it must not run before
     * init.
     */
    private static Context context;
    // Singleton design pattern
    private static DataManager instance = null;
    private static HumyoApi humyoApi = null;
    /**
     * Receives the messages of most jobs and of sendMessage. While it is null, sendMessage drops
     * results without any error.
     */
    public static Handler handler = null;
    /**
     * Starts true. getFile and isOnline read it, and listDir takes its own online argument
     * instead.
     */
    private static boolean online = true;
    /**
     * Raw map from FileProcessUtil.cacheKey(url, offset) to CloudFile. Every access synchronizes
     * on the map itself, because job threads and callers can reach it at the same time.
     */
    private static HashMap objectCache = new HashMap();
    /**
     * Created with the no-argument Handler constructor during class initialization, so it posts to
     * the Looper of the thread that first loads this class.
     */
    public static Handler mainHandler = new Handler();
    /**
     * These SharedPreferences keys stay null until setUploadTaskPaths prefixes them with a cookie.
     */
    private static String uploadLocalPathKey = null;
    private static String uploadRemotePathKey = null;
    private static String uploadNeedDeleteKey = null;
    private static String uploadCancelledKey = null;
    private static String uploadLastModifiedKey = null;
    private static String unusedKey = null;
    /**
     * These three ids are static so that the static cancel helpers can find them. cancelAllTasks
     * clears the host and sign-in ids, and cancelCreateAccount clears the account id.
     */
    private static String hostUserJobId = null;
    private static String signInJobId = null;
    private static String createAccountJobId = null;
    /**
     * Written only by the multi-select branch of downloadNode.
     */
    private String downloadFileName = null;
    public CacheManager cacheManager = null;
    /**
     * Opened by init on the private "TSK_ResumeTaskFile" file, which holds one pending upload per
     * key prefix.
     */
    private SharedPreferences prefs = null;
    /**
     * listJobId holds the set-license job and nodeJobId holds the requestTaskWithHandler job.
     * cancelAllTasks cancels neither of them.
     */
    private String listJobId = null;
    private String nodeJobId = null;
    private String authKeyJobId = null;
    private String registerDeviceJobId = null;

    /**
     * Private so that getInstance controls creation. It also caches the HumyoApi singleton in the
     * static field that init later uses.
     */
    private DataManager() {
        humyoApi = HumyoApi.getInstance();
    }

    /**
     * Builds four symbols from a fresh Random, which gives 62^4 = 14,776,336 possible ids. No
     * check is made against ids that are already registered.
     */
    public static String newJobId() {
        Random random = new Random();
        StringBuilder sb = new StringBuilder(4);
        for (int i = 0; i < 4; i++)
            sb.append(alphanumerics.charAt(random.nextInt(62)));
        return sb.toString();
    }

    /**
     * Returns null and starts nothing when given null. The saved remotePath is passed as it is,
     * while uploadFile prefixes baseUrl. The file name is null and the flag that uploadFile passes
     * as true is false here.
     */
    public static String resumeUpload(UploadTaskInfo hn) {
        String jobId = null;
        if (hn != null) {
            jobId = newJobId();
            Log.d(TAG, "Resume upload remote url: " + hn.remotePath
                    + " local Path: " + hn.localPath + " for jobID " + jobId);
            runTask(new UploadTask(jobId, handler, hn.localPath, hn.remotePath, null, false,
                    hn.needDeleteLocal));
        }
        return jobId;

    }

    /**
     * Replies go to HumyoApi.secondaryHandler, which is set through setCreateAccountHandler. The
     * id is kept so that cancelCreateAccount can abort this job.
     */
    public static String createAccount(CreateAccountRequest createreq) {

        createAccountJobId = newJobId();
        String url = ServerConfig.getTokenUrl;

        runTask(new CreateUserTask(createAccountJobId, HumyoApi.secondaryHandler, url,
                createreq));
        return createAccountJobId;
    }

    /**
     * Gives the job the node's formats URI and its full node URL, and the job reports through the
     * static handler.
     */
    public static String requestPreview(FileInfo2 hn) {
        String jobId = newJobId();
        String urlType = ServerConfig.baseUrl + hn.getUri();
        runTask(new GetAuthUrlJob(jobId, handler, hn.getFormatsUri(), urlType));
        return jobId;
    }

    /**
     * Passes the node's sharing URI, its full URL, the name, the operation and whether it is a
     * folder to the share-link job.
     */
    public static String requestShareLink(FileInfo2 hn, String filename,
            String operation) {
        String jobId = newJobId();
        String urlType = ServerConfig.baseUrl + hn.getUri();
        runTask(new GetShareLinkTask(jobId, handler, hn.getSharingUri(), urlType, filename,
                operation, hn.isFolder()));
        return jobId;
    }

    /**
     * The keyword is percent-encoded for the URL, so "a b" becomes "a%20b", but the job also gets
     * the raw keyword. This dereferences parent, so a null parent throws.
     */
    public static String requestSearch(CloudFile parent, String keyword) {
        String jobId = newJobId();
        String encodedKeyword = Uri.encode(keyword);

        StringBuilder str = new StringBuilder(100);
        str.append(ServerConfig.baseUrl)
           .append("/api/v1/")
           .append(parent.getSearchId())
           .append("?q=")
           .append(encodedKeyword);

        final String url = str.toString();
        Log.d(TAG, "Search url is : " + url);
        runTask(new SearchTask(jobId, handler, url,
                keyword));

        return jobId;
    }

    /**
     * With publicId "x" the URL is baseUrl +
     * "/api/v1/x?Columns=displayModified,humyotreesize,humyotreefiles,isPasswordProtected,expires".
     */
    public static String requestNodeInfo(String publicId) {
        String jobId = newJobId();
        String url = new StringBuilder(255)
            .append(ServerConfig.baseUrl)
            .append("/api/v1/")
            .append(publicId)
            .append("?")
            .append("Columns=")
            .append("displayModified")
            .append(",")
            .append("humyotreesize")
            .append(",")
            .append("humyotreefiles")
            .append(",")
            .append("isPasswordProtected")
            .append(",")
            .append("expires")
            .toString();
        Log.d(TAG, "Get node request: " + url);
        runTask(new GetNodeTask(jobId, handler, url));
        return jobId;
    }

    /**
     * Email and token are percent-encoded before they fill the format string, so "a+b@c" has its
     * "+" and "@" escaped. The log line shows the encoded email. The id is kept for
     * cancelAllTasks.
     */
    public static String requestHostForUser(String email, String sessionToken,
            Handler callback) {
        hostUserJobId = newJobId();
        email = Uri.encode(email);
        sessionToken = Uri.encode(sessionToken);
        final String url = String.format(ServerConfig.hostForUserUrl, email,
                sessionToken);
        Log.i(TAG, "HOSTFORUSER for " + email);
        runTask(new GetHostForUserJob(hostUserJobId, callback, url));
        return hostUserJobId;
    }

    /**
     * When fileName is null, the last segment of filePath is used, so "/sdcard/a b.txt" gives
     * "a%20b.txt" after encoding. parentUrl is relative and gets baseUrl prefixed.
     */
    public static String uploadFile(String filePath, String parentUrl,
            String fileName, boolean needDeleteLocal) {
        String jobId = newJobId();
        if (null == fileName) {
            File file = new File(filePath);
            fileName = file.getName();
        }
        fileName = Uri.encode(fileName);

        StringBuilder sb = new StringBuilder(64)
            .append(ServerConfig.baseUrl)
            .append(parentUrl);
        parentUrl = sb.toString();
        Log.d(TAG, "Upload parent url: " + parentUrl + " local Path: "
                + filePath + "for jobID " + jobId);

        runTask(new UploadTask(jobId, handler, filePath, parentUrl, fileName, true, needDeleteLocal));
        return jobId;
    }

    public static void setHandler(Handler handler) {
        DataManager.handler = handler;
    }

    /**
     * Puts arg in Message.obj under the code msg, and does nothing when the handler is null.
     */
    private static void sendMessage(Handler handler, int msg, Object arg) {
        if (handler != null) {
            Message message = handler.obtainMessage(msg);
            message.obj = arg;
            message.sendToTarget();
        }
    }

    /**
     * The handle is registered before the thread starts, so cancelTask can abort a job that has
     * not begun running. As daemon threads, jobs do not keep the process alive.
     */
    private static void runTask(BaseJob job) {
        RequestHandle handle = new RequestHandle(job.getRequest());
        HumyoApi.getSessionManager().put(job.getJobId(), handle);
        Thread thread = new Thread(job);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Runs the runnable after wait milliseconds through DelayedRunnable, tagged with key. Nothing
     * is registered with the session manager, so cancelTask cannot reach these.
     */
    private static void runDaemon(Runnable runnable, String key, int wait) {
        Runnable delayed = new DelayedRunnable(runnable, wait, key);
        Thread thread = new Thread(delayed);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Clearing happens only once the map already has more than 200 entries. The map therefore
     * peaks at 201 entries, and the next put of a new key drops it back to 1.
     */
    public static void putCache(String url, int offset, CloudFile dir) {
        synchronized (objectCache) {
            final String key = FileProcessUtil.cacheKey(url, offset);
            if (objectCache.size() > 200) {
                objectCache.clear();
            }
            Log.d(TAG, "put key: " + key);
            objectCache.put(key, dir);
        }
    }

    public static void setOnline(boolean online) {
        Log.d(TAG, "setOnline:" + online);
        DataManager.online = online;
    }

    /**
     * Does not measure storage. It returns true for files under 10 MiB (10,485,760 bytes) or when
     * NetworkStatus reports Wi-Fi, so an 11 MiB file on mobile data returns false.
     */
    public static boolean hasEnoughSpace(long fileSize) {
        return (fileSize < 10 * 1048576
                || new NetworkStatus(context).isWifi());
    }

    /**
     * Matches by substring, so any header date that contains "1970 00:00:00" counts as unset. A
     * null last-modified value gives false.
     */
    public static boolean isUnsetDate(FileHeaders fileHeader) {
        boolean result = false;
        if (fileHeader.getLastModified() != null
                && fileHeader.getLastModified().contains("1970 00:00:00")) {
            result = true;
        }
        return result;
    }

    /**
     * Lazy creation is synchronized on the class, so concurrent callers share one instance.
     */
    public static synchronized DataManager getInstance() {
        if (instance == null)
            instance = new DataManager();
        return instance;
    }

    /**
     * Returns null on a miss. The cast assumes that only CloudFile values were stored, which holds
     * because putCache is the only writer shown.
     */
    public static CloudFile getCache(String url, int offset) {
        synchronized (objectCache) {
            final String key = FileProcessUtil.cacheKey(url, offset);
            Log.d(TAG, "get key: " + key);
            return (CloudFile) objectCache.get(key);
        }
    }

    /**
     * Appends the restore action to the node's URI, for example
     * "<base>/api/v1/n?action=Update&updateType=restore".
     */
    public static String restoreRecycleBinNode(FileInfo2 hnode) {
        final String jobId = newJobId();
        StringBuilder str = new StringBuilder(100);
        str.append(ServerConfig.baseUrl)
           .append(hnode.getUri())
           .append("?action=Update&updateType=restore");
        final String url = str.toString();
        Log.d(TAG, "recyclebinrestore  url is : " + url);
        runTask(new RecyclebinRestoreTask(jobId, handler, url));
        return jobId;
    }

    /**
     * The folder name is percent-encoded because it travels as a query value after "name=".
     */
    public static String createFolder(CloudFile d, String folderName) {
        final String jobId = newJobId();
        StringBuilder str = new StringBuilder(100);
        str.append(ServerConfig.baseUrl)
           .append(d.getUri())
           .append("?action=Create&name=")
           .append(Uri.encode(folderName));

        final String url = str.toString();
        Log.d(TAG, "create folder url is : " + url);
        runTask(new CreateFolderTask(jobId, handler, url));
        return jobId;
    }

    /**
     * Sends email, password and ServerConfig.serviceKey as one array. Replies go to
     * HumyoApi.mainHandler, set by setLoginHandler, and the id is kept for cancelAllTasks.
     */
    public static String signIn(String email,
            String password) {
        signInJobId = newJobId();

        StringBuilder sb = new StringBuilder()
            .append(ServerConfig.baseUrl)
            .append(ServerConfig.sessionTokenPath);
        runTask(new LoginTask(
                        signInJobId,
                        HumyoApi.mainHandler,
                        sb.toString(),
                        new String[] { email, password,
                                ServerConfig.serviceKey }));
        return signInJobId;
    }

    public static void setLoginHandler(Handler handler) {
        HumyoApi.setMainHandler(handler);
    }

    public static void cancelJob(String jobId) {
        cancelTask(jobId);
    }

    /**
     * Fetches baseUrl + "/api/v1/filesroot" and reports to the static handler.
     */
    public static String getFilesRoot() {
        final String jobId = newJobId();
        StringBuilder str = new StringBuilder(100);
        str.append(ServerConfig.baseUrl + "/api/v1/filesroot");
        final String url = str.toString();
        Log.d(TAG, "filesroot url is : " + url);
        runTask(new GetRootFolderTask(jobId, handler, url));
        return jobId;
    }

    /**
     * Appends "?action=Delete" to the node's URI.
     */
    public static String deleteRecycleBinNode(FileInfo2 hnode) {
        final String jobId = newJobId();

        StringBuilder str = new StringBuilder(100);
        str.append(ServerConfig.baseUrl)
           .append(hnode.getUri())
           .append("?action=Delete");
        final String url = str.toString();
        Log.d(TAG, "recyclebindelete  url is : " + url);
        runTask(new RecyclebinDeleteTask(jobId, handler, url));
        return jobId;
    }

    /**
     * Plain concatenation with no separator, so cookie "abc" gives "abcTSK_UploadFileLocalPath".
     */
    private static String joinPath(String parent, String uri) {
        return parent + uri;
    }

    public static void setCreateAccountHandler(Handler handler) {
        HumyoApi.setSecondaryHandler(handler);
    }

    /**
     * A null id is ignored. Otherwise the session manager aborts the request stored under that id.
     */
    public static void cancelTask(String jobId) {
        if (null != jobId) {
            HumyoApi.getSessionManager().abort(jobId);
        }
    }

    /**
     * Removes only from objectCache. CacheManager entries stay until they are removed separately,
     * as deleteDirFromCache does.
     */
    public static void removeCache(String url, int offset) {
        synchronized (objectCache) {
            final String key = FileProcessUtil.cacheKey(url, offset);
            objectCache.remove(key);
        }
    }

    /**
     * The result's value stays null when there is no entry or no JSON. listDir reads failed ==
     * true as a parse failure and throws JobException(code), so failed and code 18 are set
     * together only on a JSONException.
     */
    private TaskResult getDirFromCache(String url, int offset) {
        final TaskResult result = new TaskResult();
        // Reads only the memory tier of CacheManager, at the same url and page offset that listDir
        // asks for.
        CacheEntry entry = cacheManager.getCacheEntryWithOffset(url,
                offset, CacheManager.TYPE_MEMORY);
        if (entry != null) {
            String jsonString = entry.getJson();
            if (jsonString == null) {
                Log.w(TAG, "getDir failed: " + "Dir (jsonString) not in cache");
            } else {
                try {
                    CloudFile browseDir = JsonParser
                            .parseFile(jsonString);
                    // Copies the parsed directory into objectCache, so the next getCache for this
                    // url and page hits without parsing again.
                    putCache(url, offset, browseDir);
                    result.value = browseDir;
                } catch (JSONException ex) {
                    Log.e("JSON", "There was an error parsing the JSON", ex);
                    result.failed = true;
                    result.code = 18;
                }
            }
        }
        return result;
    }

    /**
     * Lists the recycle bin, choosing the v1 or v2 path from
     * AppConfig.recycleV1, and returns that job's id.
     */
    public static String listRecycleBin() {
        StringBuilder sb = new StringBuilder(100);
        sb.append(ServerConfig.baseUrl)
                .append(
                        AppConfig.recycleV1 ? ServerConfig.recycleBinPath
                                : ServerConfig.recycleBinV2Path);
        String url = sb.toString();
        return listRecycleBin(url);
    }

    public static String getUserInfo(Handler callback) {
        final String jobId = newJobId();
        runTask(new GetUserInfoTask(jobId, callback, ServerConfig.meUrl));
        return jobId;
    }

    /**
     * Uses the URL exactly as given, with no baseUrl prefix.
     */
    public static String listRecycleBin(String recyclebinUrl) {
        final String jobId = newJobId();
        Log.d(TAG, "recyclebinUrl url is : " + recyclebinUrl);
        runTask(new GetRecycleBinTask(jobId, handler, recyclebinUrl));
        return jobId;
    }

    public static String getServerVersion(Handler callback) {
        final String jobId = newJobId();
        runTask(new GetServerVersionTask(jobId, callback, ServerConfig.versionUrl));
        return jobId;
    }

    /**
     * A node without a public id is never sent to the server. The handler gets PERMISSION_DENY at
     * once with a disabled payload, and the returned id belongs to no registered job.
     */
    public static String unshareNode(FileInfo2 hnode) {
        String jobId = newJobId();
        String targetId = hnode.getPublicId();
        if (targetId == null) {
            JobPayload result = newResult(jobId);
            result.setEnabled(false);
            sendMessage(handler, Status.PERMISSION_DENY, result);
        } else {
            // The delete target is the public id as "/api/v1/<id>" inside deleteUrlFormat, while
            // linkId is the node's full URL.
            targetId = String.format(ServerConfig.deleteUrlFormat,
                    ("/api/v1/" + targetId));
            final String linkId = ServerConfig.baseUrl
                    + hnode.getUri();
            runTask(new UnshareTask(jobId, handler, targetId, linkId, hnode
                    .isFolder()));
        }
        return jobId;
    }

    /**
     * objectUrl is relative, and the empty action is appended as a query string.
     */
    public static String emptyRecycleBin(String objectUrl) {
        final String jobId = newJobId();

        StringBuilder str = new StringBuilder(100);
        str.append(ServerConfig.baseUrl)
           .append(objectUrl)
           .append("?action=Update&updateType=empty");
        final String url = str.toString();
        Log.d(TAG, "recyclebinempty  url is : " + url);
        runTask(new EmptyRecycleBinTask(jobId, handler, url));
        return jobId;
    }

    public static String fetchThumbnailUri(FileInfo2 hnode) {
        final String jobId = newJobId();
        String url = ServerConfig.baseUrl + hnode.getFormatsUri();
        runTask(new GetImageThumbUriJob(jobId, handler, url, hnode));
        return jobId;
    }

    /**
     * File entries are keyed by full URL at offset 0 in the file tier. Folders are keyed by their
     * relative URI, which matches the key that listDir uses offline. A null node is only logged.
     */
    private void deleteNodeFromCache(FileInfo2 hnode) {
        Log.d(TAG, "deleteNodeFromCache");
        if (hnode == null) {
            Log.w(TAG, "deleteDirFromCache: hnode is null!");
        } else {
            String fileUrl = null;
            if (!hnode.isFolder()) {
                fileUrl = ServerConfig.baseUrl + hnode.getUri();
                cacheManager.removeEntry(fileUrl, 0L,
                        CacheManager.TYPE_FILE);
            } else {
                fileUrl = hnode.getUri();
                deleteDirFromCache(fileUrl);
            }
        }
    }

    public static boolean isOnline() {
        Log.d(TAG, "isOnline:" + online);
        return online;
    }

    /**
     * createAccountJobId is set by createAccount, so this cancels that job.
     */
    public static void cancelCreateAccount() {
        if (null != createAccountJobId) {
            cancelTask(createAccountJobId);
            createAccountJobId = null;
        }
    }

    /**
     * Every key is prefixed with the cookie, so each cookie value has its own saved upload. It
     * must run before saveUploadTask, loadUploadTask or clearUploadTask.
     */
    public static void setUploadTaskPaths(String cookie) {
        uploadLocalPathKey = joinPath(cookie, "TSK_UploadFileLocalPath");
        uploadRemotePathKey = joinPath(cookie, "TSK_UploadFileRemotePath");
        uploadNeedDeleteKey = joinPath(cookie,
                "TSK_UploadNeedDeleteLocalFile");
        uploadCancelledKey = joinPath(cookie,
                "TSK_UploadTaskAlreadyCancelled");
        uploadLastModifiedKey = joinPath(cookie,
                "TSK_UploadFileLocalLastModified");
    }

    /**
     * Names the payload after the job id so the receiving handler can tell which request a message
     * answers.
     */
    private static JobPayload newResult(String jobId) {
        JobPayload data = new JobPayload();
        data.setExtra(null);
        data.setName(jobId);
        return data;
    }

    /**
     * Page 1 is read to learn the page count, then pages 1 through that count are removed from
     * both the memory tier and objectCache, so 3 pages remove offsets 1, 2 and 3. A missing page 1
     * or bad JSON removes nothing.
     */
    private void deleteDirFromCache(String url) {
        Log.d(TAG, "deleteDirFromCache: " + url);
        CacheEntry entry = cacheManager.getCacheEntryWithOffset(url, 1L,
                CacheManager.TYPE_MEMORY);
        if (entry != null) {

            String jsonString = entry.getJson();
            if (jsonString == null) {
                Log.w(TAG, "deleteDirFromCache failed: "
                        + "Dir (jsonString) not in cache");
            } else {
                try {
                    CloudFile browseDir = JsonParser
                            .parseFile(jsonString);
                    int pages = browseDir.getPages();
                    int i = 1;
                    while (i <= pages) {
                        cacheManager.removeEntry(url, i,
                                CacheManager.TYPE_MEMORY);
                        removeCache(url, i);
                        i++;
                    }
                } catch (JSONException ex) {
                }
            }
        }
    }

    /**
     * Throws 701 both when init has not set cacheManager and when no file is cached. On a hit,
     * TouchCacheEntryRunnable for this URL is posted 100 ms later on mainHandler.
     */
    private LocalFileInfo downloadFileFromCache(String fileUrl)
            throws JobException {
        Log.v(TAG, "downloadFileFromCache " + fileUrl);
        LocalFileInfo info = null;
        if (cacheManager == null) {
            throw new JobException(701);
        }
        CacheEntry entry = cacheManager.getCacheEntryWithOffset(fileUrl, 0L,
                CacheManager.TYPE_FILE);
        if (entry == null || entry.getFile() == null) {
            throw new JobException(701);
        } else {
            // Carries the cached file's absolute path and stored MIME type back to the caller.
            info = new LocalFileInfo(entry.getFile().getAbsolutePath(), entry
                    .getMimeType());
        }

        mainHandler.postDelayed(new TouchCacheEntryRunnable(this, fileUrl), 100);

        return info;
    }

    /**
     * A cache hit returns the cached file. On a miss, the result is null while offline. Otherwise
     * the download runs on the calling thread and its handle is registered under jobId, so
     * cancelTask(jobId) can abort it.
     */
    public final File getFile(String url, String jobId) {
        File file = null;

        try {
            LocalFileInfo info = downloadFileFromCache(url);
            file = new File(info.getPath());
        } catch (JobException e) {
            if (!DataManager.online) {
                file = null;
            } else {
                HttpGet httpGet = new HttpGet(url);
                RequestHandle handle = new RequestHandle(httpGet);
                HumyoApi.getSessionManager().put(jobId, handle);
                file = DownloadThumbnailTask.download(httpGet, url, jobId);
            }
        }

        return file;
    }

    /**
     * A null online flag throws NullPointerException when it is unboxed. The offline branch
     * runs only when online is false and hnode is non-null. So the "_" + obfid cache
     * key is only ever used offline, and the online URL always uses the node's own path or the
     * user home.
     */
    public final String listDir(FileInfo2 hnode, int page, Boolean online) {
        String jobId = newJobId();
        FileInfo2 dirNode = null;
        if (hnode != null) {
            dirNode = new FileInfo2();
            // The teamspaces URI is compared case-sensitively and "nobinroot" case-insensitively.
            // Only those two nodes, when offline, get a suffix, as in "/api/v1/nobinroot_" plus
            // the obfid.
            if (online
                    || (!hnode.getUri().equals("/api/v1/:files:teamspaces") && !hnode
                            .getUri().equalsIgnoreCase("/api/v1/nobinroot"))) {
                dirNode.setUri(hnode.getUri());
            } else {
                dirNode.setUri(hnode.getUri() + "_"
                        + AppPrefs.getObfid());
            }
        }
        // A null hnode leaves dirNode null, so that request always goes online to the user home
        // even when online is false.
        if (!online && dirNode != null) {
            Log.d(TAG, "Offline list Dir: " + dirNode.getUri()
                            + " for jobID " + jobId);
            JobPayload result = newResult(jobId);
            CloudFile browseDir = getCache(dirNode.getUri(),
                    page);
            try {
                // The order is objectCache first, then the CacheManager memory tier. A parse
                // failure throws its code 18 and a plain miss throws 401.
                if (browseDir == null) {
                    TaskResult cacheResult = getDirFromCache(
                            dirNode.getUri(), page);
                    if (cacheResult.failed) {
                        throw new JobException(cacheResult.code);
                    } else {
                        browseDir = (CloudFile) cacheResult.value;
                    }
                }
                if (browseDir == null) {
                    Log.w(TAG, "cache doesn't contain \""
                            + dirNode.getUri() + "\"");
                    throw new JobException(401);
                }
                result.setData(browseDir);
                // Code 3 carries the cached directory. On error, the same payload goes out
                // disabled under the error code instead.
                sendMessage(handler, 3, result);
            } catch (JobException ex) {
                result.setEnabled(false);
                sendMessage(handler, ex.getErrorCode(), result);
            }
        } else {
            StringBuilder str = new StringBuilder(64);
            str.append(ServerConfig.baseUrl);
            if (dirNode == null) {
                str.append(AppPrefs.getUserHome());
            } else {
                str.append(dirNode.getUri());
            }
            // Picks the separator for the page parameter, so "/x" becomes "/x?page=2" and "/x?a=1"
            // becomes "/x?a=1&page=2".
            if (str.indexOf("?") < 0) {
                str.append("?");
            } else {
                str.append("&");
            }
            str.append("page=").append(page);
            String url = str.toString();
            Log.d(TAG, "Online list Dir: " + url + "for jobID "
                            + jobId);
            runTask(new ListDirJob(jobId, handler, url));
        }
        return jobId;
    }

    /**
     * Sends the old and new full URLs to MoveNodeTask. The cache entry is dropped right after the
     * job starts, without waiting for the result.
     */
    public final String renameNode(FileInfo2 hnode, String newName) {
        final String jobId = newJobId();

        String path = ServerConfig.baseUrl + hnode.getUri();

        // Appends the suffix from FileProcessUtil.getSuffix of the old URI to the encoded new
        // name.
        newName = Uri.encode(newName)
                + FileProcessUtil.getSuffix(hnode.getUri());
        // "/api/v1/a/old" splits into ["", "api", "v1", "a", "old"]. The last segment is replaced,
        // and empty segments are skipped when the path is rebuilt with leading slashes.
        String[] s = hnode.getUri().split("/");
        s[s.length - 1] = newName;
        StringBuilder str = new StringBuilder(16);
        for (int i = 0; i < s.length; i++) {
            if (!s[i].equals("")) {
                str.append("/").append(s[i]);
            }
        }
        newName = str.toString();
        newName = ServerConfig.baseUrl + newName;

        runTask(new MoveNodeTask(jobId, handler, path, newName));
        deleteNodeFromCache(hnode);
        return jobId;
    }

    /**
     * Multi-select starts no job and sends no message. It only sets downloadFileName and returns
     * "!!!!" plus that name instead of a job id.
     */
    public final String downloadNode(FileInfo2 hnode,
            boolean isMultiSelect) {
        String jobId = newJobId();
        String url = ServerConfig.baseUrl + hnode.getUri();
        Log.v(TAG, "download:" + url + " for " + jobId);
        JobPayload result = newResult(jobId);
        if (isMultiSelect) {
            hnode.isImage();
            hnode.isImage();
            Log.d(TAG, "download:" + url);
            // The last dot anywhere in the URL is used. "/x/photo.jpeg" gives ".jpeg" (5
            // characters) and is kept, while anything of 7 or more characters falls back to the
            // bare node name.
            int namefromindex = url.lastIndexOf(".");
            if (namefromindex == -1) {
                Log.d(TAG, "no subfile name filedownloadSDname=-1");
                downloadFileName = hnode.getName();
            } else {
                String nametype = url.substring(namefromindex);
                if (nametype.length() < 7) {
                    Log.d(TAG, "download3 nametype "+ nametype + "  length=" + nametype.length());
                    downloadFileName = hnode.getName() + nametype;
                } else {
                    Log.d(TAG, "no subfile name is nametype.length="+ nametype.length());
                    downloadFileName = hnode.getName();
                }
            }
            jobId = "!!!!" + downloadFileName;
        } else {
            // Single download serves only from cache. A hit sends code 9 with the local file, and
            // a miss sends 701 with a disabled payload.
            try {
                LocalFileInfo info = downloadFileFromCache(url);
                result.setData(info);
                sendMessage(handler, 9, result);
            } catch (JobException ex) {
                result.setEnabled(false);
                sendMessage(handler, ex.getErrorCode(), result);
            }
        }
        return jobId;
    }

    /**
     * Uses the ready thumbnail URI when there is one, else the node's full URL. That URL is both
     * the cache key and the download source.
     */
    public final String downloadImage(FileInfo2 hnode, boolean downloadThumbnail,
            boolean forceFullDownload) {
        String jobId = newJobId();
        String url = null;
        if (hnode.thumbnailReady) {
            url = hnode.thumbnailUri;
        } else {
            url = ServerConfig.baseUrl + hnode.getUri();
        }
        Log.v(TAG, "download:" + url + " for " + jobId);
        JobPayload result = newResult(jobId);
        // Thumbnail mode tries the cache only for images that are not forced, sending code 6 on a
        // hit, and otherwise starts OnlineDownloadTask.
        if (downloadThumbnail) {
            boolean gotCache = false;
            if (hnode.isImage() && !forceFullDownload) {
                try {
                    LocalFileInfo info = downloadFileFromCache(url);
                    result.setData(info);
                    sendMessage(handler, 6, result);
                    gotCache = true;
                } catch (JobException ex) {
                    Log.v(TAG, "Cache doesn't contain the image");
                }
            }
            if (!gotCache) {
                // A forced full download is kept only for images. For example, forced with a
                // non-image becomes false.
                if (!forceFullDownload || !hnode.isImage()) {
                    forceFullDownload = false;
                }
                runTask(new OnlineDownloadTask(jobId, handler, url,
                        forceFullDownload));
            }
        } else {
            try {
                LocalFileInfo info = downloadFileFromCache(url);
                result.setData(info);
                sendMessage(handler, 6, result);
            } catch (JobException ex) {
                result.setEnabled(false);
                sendMessage(handler, ex.getErrorCode(), result);
            }
        }
        return jobId;
    }

    /**
     * Keeps the id in nodeJobId and has PostCommandJob use the license URL with the given
     * credentials. Results go to the callback.
     */
    public final String requestTaskWithHandler(String email, String sessionToken,
            String password, Handler callback) {
        nodeJobId = newJobId();
        runTask(new PostCommandJob(nodeJobId, callback, email,
                sessionToken, password, ServerConfig.getLicenseUrl));
        return nodeJobId;
    }

    /**
     * Keeps the id in listJobId and sends the licence details to the set-license URL.
     */
    public final String requestSetLicense(String licenseKey, String productName,
            String processor, String version, Handler callback) {
        listJobId = newJobId();
        runTask(new ModifyTask(listJobId, callback, licenseKey,
                productName, processor, version, ServerConfig.setLicenseUrl));
        return listJobId;
    }

    /**
     * Keeps the id so that cancelAllTasks can abort registration.
     */
    public final String registerDevice(String accountId, String authKey,
            String deviceId, String locale, String model, Handler callback) {
        registerDeviceJobId = newJobId();
        runTask(new RegisterDeviceJob(registerDeviceJobId, callback, accountId, authKey,
                deviceId, locale, model,
                ServerConfig.registerExistingUrl));
        return registerDeviceJobId;
    }

    /**
     * Must run before any instance method that uses cacheManager or prefs, and before
     * hasEnoughSpace, which reads the static context set here.
     */
    public final synchronized void init(Context context) {
        DataManager.context = context;
        cacheManager = CacheManager.getInstance(context);
        DataManager.humyoApi.setContext(context);
        prefs = context.getSharedPreferences("TSK_ResumeTaskFile",
                Context.MODE_PRIVATE);
    }

    /**
     * Saves the file's modification time, or 0 when the file is missing, and resets the cancelled
     * flag. commit writes synchronously, so the state is on disk before this returns.
     */
    public final synchronized void saveUploadTask(String localPath,
            String remotePath, boolean needDeleteLocal) {
        File file = new File(localPath);

        SharedPreferences.Editor ed = prefs.edit();
        ed.putString(uploadLocalPathKey, localPath);
        ed.putString(uploadRemotePathKey, remotePath);
        long last = 0;
        if (file.exists()) {
            last = file.lastModified();
        }

        ed.putLong(uploadLastModifiedKey, last);
        ed.putBoolean(uploadNeedDeleteKey, needDeleteLocal);
        ed.putBoolean(uploadCancelledKey, false);

        ed.commit();
        Log.d(TAG, "saveUploadFileTask:local: " + localPath + " remote: "
                + remotePath + " needDeleteLocal: " + needDeleteLocal);
    }

    /**
     * Only checks that a memory-tier entry exists. Its JSON is not parsed, so an entry that later
     * fails in getDirFromCache still counts.
     */
    public final boolean isCached(String remoteUrl, int currentPage) {
        boolean isCached = false;

        CacheEntry entry = cacheManager.getCacheEntryWithOffset(remoteUrl,
                currentPage, CacheManager.TYPE_MEMORY);
        if (entry != null) {
            isCached = true;
        }

        return isCached;
    }

    /**
     * AuthKeyTask reports to the callback. The id is kept for cancelAllTasks.
     */
    public final String login(String account, String password,
            Handler callback) {
        authKeyJobId = newJobId();

        runTask(new AuthKeyTask(authKeyJobId, callback,
                account, password, ServerConfig.getAuthKeyUrl));
        return authKeyJobId;
    }

    /**
     * Takes megabytes, so 50 becomes 52,428,800 bytes. Before init, the size is not changed and
     * only an error is logged.
     */
    public final void setCacheSize(long newsize) {
        if (cacheManager != null) {
            CacheManager.setMaxCacheSize(newsize * 1024 * 1024);
        } else {
            Log.e(TAG, "CacheMangager is null!");
        }

    }

    /**
     * Starts a DeleteTask. The cache entry is removed before the job
     * thread starts.
     */
    public final String deleteNode(FileInfo2 hnode) {
        String path = null;
        String jobId = newJobId();
        path = ServerConfig.baseUrl + hnode.getUri();
        DeleteTask job = new DeleteTask(jobId, handler, path);
        deleteNodeFromCache(hnode);
        runTask(job);
        return jobId;
    }

    /**
     * Reads the remote path before removing the keys so that the caller can delete the partial
     * upload. It returns null when nothing was saved.
     */
    public final synchronized String clearUploadTask() {
        SharedPreferences.Editor ed = prefs.edit();
        String path = prefs.getString(uploadRemotePathKey, null);
        ed.remove(uploadLocalPathKey);
        ed.remove(uploadRemotePathKey);
        ed.remove(uploadLastModifiedKey);
        ed.remove(uploadNeedDeleteKey);
        ed.remove(uploadCancelledKey);
        ed.commit();
        return path;
    }

    /**
     * Never returns null. Missing keys come back as null paths, time 0 and false flags.
     */
    public final synchronized UploadTaskInfo loadUploadTask() {
        UploadTaskInfo f = new UploadTaskInfo();
        f.localPath = prefs.getString(uploadLocalPathKey, null);
        f.remotePath = prefs.getString(uploadRemotePathKey, null);
        long last = prefs.getLong(uploadLastModifiedKey, 0);
        f.localLastModified = last;
        f.needDeleteLocal = prefs.getBoolean(uploadNeedDeleteKey, false);
        f.cancelled = prefs.getBoolean(uploadCancelledKey, false);
        return f;
    }

    /**
     * Returns the pending upload only when a saved local path exists, external storage is mounted
     * (read-only counts) and ".safesync" exists on it, and the upload is still valid. Otherwise it
     * returns null.
     */
    public final UploadTaskInfo checkResumeUploadTask(String cookie) {
        boolean need_remove = false;
        UploadTaskInfo hn = null;
        if (cookie != null && !"".equals(cookie)) {
            setUploadTaskPaths(cookie);

            hn = loadUploadTask();

            String localPath = hn.localPath;
            if (localPath == null || localPath.length() <= 0) {
                Log.w(TAG, "no resume job detected!");
                hn = null;
            } else {
                String state = Environment.getExternalStorageState();
                Log.v(TAG, "storage state is " + state);

                final boolean sd_mounted = (Environment.MEDIA_MOUNTED
                        .equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY
                        .equals(state))
                        && new File(Environment
                                .getExternalStorageDirectory(),
                                ".safesync").exists();
                if (!sd_mounted) {
                    hn = null;
                } else {

                    // A cancelled task skips the missing-file and modified checks and goes
                    // straight to removal.
                    if (hn.cancelled) {
                        need_remove = true;
                        Log.w(TAG, "canceled job need to delete remote");
                    }

                    File file = new File(localPath);
                    // A missing local file sends 10028 with its path to the handler.
                    if (!need_remove && !file.isFile()) {
                        need_remove = true;
                        Log.w(TAG, "local file not exist " + localPath);
                        sendMessage(handler, 10028,
                                localPath);
                    }
                    long last = hn.localLastModified;
                    // a difference of exactly 8 hours is not treated as a modification
                    if (!need_remove && file.lastModified() > last
                            && file.lastModified() - last != 28800000) {
                        need_remove = true;
                        Log.w(TAG, "checkResumeUploadFileTask modified:last:localFileLastModified="
                                        + last
                                        + " recent:file.lastModified()="
                                        + file.lastModified());

                        if (handler != null) {
                            handler.obtainMessage(
                                    10029)
                                    .sendToTarget();
                        }
                    }

                    // Removal deletes the local file when the task asked for that, then clears the
                    // saved state and deletes the remote partial.
                    if (need_remove) {
                        if (hn.needDeleteLocal) {
                            try {
                                file.delete();
                            } catch (Exception e) {
                                Log.w(TAG, "delete file error");
                            }
                        }
                        removeResumeUploadTask();
                        hn = null;
                    }
                }
            }
        } else {
            Log.e(TAG, "userUri is empty");
        }
        return hn;
    }

    /**
     * This checks thumbnailUri even when thumbnailReady is false. A hit also schedules the
     * TouchCacheEntryRunnable that downloadFileFromCache posts.
     */
    public final boolean isCachedFile(FileInfo2 hnode) {
        boolean fromCache = false;
        String url = hnode.thumbnailUri;
        try {
            downloadFileFromCache(url);
            fromCache = true;
        } catch (JobException e) {
            fromCache = false;
        }
        return fromCache;
    }

    /**
     * Clears the saved state first, then runs DeletePartialJob on a daemon thread through
     * RemoveResumeUploadTask. Its handle is registered so the job can be cancelled. With no saved
     * remote path, nothing is started.
     */
    public final void removeResumeUploadTask() {
        String path = clearUploadTask();
        if (path != null) {
            Log.d(TAG, "in removeResumeUploadTask " + path);
            String jobId = newJobId();
            DeletePartialJob job = new DeletePartialJob(jobId, handler, path);
            RequestHandle handle = new RequestHandle(job.getRequest());
            HumyoApi.getSessionManager().put(jobId, handle);
            Runnable deleteTask = new RemoveResumeUploadTask(this, job, jobId);
            Thread t = new Thread(deleteTask);
            t.setDaemon(true);
            t.start();
        }
    }

    /**
     * A null cookie is ignored. Otherwise CacheRemoveRunnable runs after 2000 ms.
     */
    public final void scheduleNodeRefresh(String cookie) {
        if (cookie != null) {
            runDaemon(new CacheRemoveRunnable(this, cookie), cookie,
                    2000);
        }
    }

    /**
     * A null id is ignored. Otherwise CancelRunnable runs after 2000 ms.
     */
    public final void scheduleDirRefresh(String objectId) {
        if (objectId != null) {
            runDaemon(new CancelRunnable(this, objectId), objectId,
                    2000);
        }
    }

    /**
     * Only these four ids are cancelled. listJobId, nodeJobId and createAccountJobId are left running.
     */
    public final void cancelAllTasks() {
        if (hostUserJobId != null) {
            // Each id is nulled after cancelling, so a second call does not abort it again.
            cancelTask(hostUserJobId);
            hostUserJobId = null;
        }
        if (signInJobId != null) {
            cancelTask(signInJobId);
            signInJobId = null;
        }
        if (authKeyJobId != null) {
            cancelTask(authKeyJobId);
            authKeyJobId = null;
        }
        if (registerDeviceJobId != null) {
            cancelTask(registerDeviceJobId);
            registerDeviceJobId = null;
        }
    }

    /**
     * A null URL is ignored. CacheDeleteRunnable runs after 4000 ms, twice the delay of the two
     * refresh schedulers.
     */
    public final void scheduleDirDelete(String hnodeUrl) {
        if (hnodeUrl != null) {
            runDaemon(new CacheDeleteRunnable(this, hnodeUrl), hnodeUrl,
                    4000);
        }
    }

}
