/*
 * Downloads a thumbnail into the cache through the static download method. It sends an
 * authenticated GET, reserves cache space for the reported content length, creates a cache entry
 * for the url and streams the body into that entry's file, checking the request registry for
 * cancellation as it goes. On success it records the written size and posts a CacheThumbnailTask
 * to the main handler. Every failure is logged and ends in a null return.
 */
package com.pelsavio.safesync.task;

import android.util.Log;

import com.pelsavio.safesync.api.HumyoApi;
import com.pelsavio.safesync.cache.CacheEntry;
import com.pelsavio.safesync.cache.CacheManager;
import com.pelsavio.safesync.util.HttpManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

final class DownloadThumbnailTask extends BaseJob {

    // returns null on any failure, including a full cache
    public static File download(HttpGet request, String url, String jobId) {
        HttpResponse response;
        File file = null;

        try {
            // executeWithAuth may return null, and that case is handled below as a server failure
            // instead of being dereferenced.
            response = HttpManager.executeWithAuth(request, jobId);
            if (response != null) {

                int statusCode = response.getStatusLine().getStatusCode();
                HumyoApi.checkStatusCode(statusCode);

                // Both 200 and 202 are taken as a body to save; any other code ends in
                // TRANSFER_ERROR_SERVER.
                if (statusCode == 200 || statusCode == 202) {
                    HttpEntity entity = response.getEntity();

                    long fileSize = entity.getContentLength();
                    // Space is reserved from the server's content length before any cache file is
                    // created, so a full cache stops the download before anything is written.
                    if (!dataManager.cacheManager.reserveSpace(fileSize)) {
                        Log.w(Const.TAG_RUN_TASK, "cache has no enough space to download thumb");
                        throw new JobException(Status.CACHE_NOT_ENOUGH);
                    } else {
                        // The entry is keyed by the thumbnail url and starts with length 0; the
                        // real length is filled in after the copy.
                        CacheEntry entry = CacheManager.newEntry(url,
                                                                 0L,
                                                                 CacheManager.TYPE_FILE,
                                                                 null);

                        if (entry != null)
                            file = entry.getFile();
                        else {
                            Log.w(Const.TAG_RUN_TASK, "create new cache return null!!");
                            throw new JobException(Status.TRANSFER_ERROR_SERVER);
                        }

                        if (file == null) {
                            Log.w(Const.TAG_RUN_TASK, "cache return file is null");
                            throw new JobException(Status.TRANSFER_ERROR_SERVER);
                        }

                        FileOutputStream fos = null;
                        InputStream is = null;
                        try {
                            fos = new FileOutputStream(file);
                            is = entity.getContent();

                            // Bytes are copied in 2048-byte chunks, and each write uses only the
                            // size actually read, so a short final read is not padded.
                            byte[] buffe = new byte[2048];
                            int size = 0;
                            int count = 0;
                            // With checkpoint 2 the registry is asked about cancellation on reads
                            // 2, 4, 6 and so on, and count goes back to 0 at each check, so it
                            // stays small however large the body is.
                            int checkpoint = 2;
                            while ((size = is.read(buffe)) != -1) {
                                // every second read, stop if the job has been cancelled
                                if (++count % checkpoint == 0) {
                                    if (requestRegistry.isCancelled(jobId)) {
                                        // A cancelled job leaves through the outer catch, so the
                                        // partly written file is not returned and the method gives
                                        // null.
                                        throw new JobException(Status.TRANSFER_ERROR_NETWORK);
                                    }
                                    count = 0;
                                }
                                fos.write(buffe, 0, size);
                            }

                            // The entry records the number of bytes actually written.
                            entry.setContentLength(file.length());
                            // The caching step is posted to the main handler with a 400 ms delay
                            // instead of running on the download thread.
                            DataManager.mainHandler.postDelayed(new CacheThumbnailTask(entry, url),
                                                                400);
                        } catch (Exception e) {
                            throw e;
                        } finally {
                            // The input stream is closed only inside the branch for a non-null
                            // output stream. If opening the FileOutputStream failed, is was never
                            // assigned and is still null, so nothing is left open.
                            if (fos != null) {
                                try {
                                    fos.close();
                                    fos = null;
                                } catch (IOException e) {
                                    // do nothing
                                } finally {
                                    if (is != null) {
                                        try {
                                            is.close();
                                        } catch (IOException e) {
                                            // do nothing too
                                        } finally {
                                            is = null;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    throw new JobException(Status.TRANSFER_ERROR_SERVER);
                }
            } else {
                Log.w(Const.TAG_RUN_TASK, "Download file response is null!!!");
                throw new JobException(Status.TRANSFER_ERROR_SERVER);
            }
        } catch (Exception e) {
            file = null;
            e.printStackTrace();
            Log.e("LOG_TAG", "Download thumbnail error!!");
        } finally {
            // The job id is released and unregistered on every path, whether the download succeeded
            // or failed.
            requestRegistry.isTimedOut(jobId);
            requestRegistry.remove(jobId);
        }

        return file;
    }

    @Override
    public final void execute() {

    }

    @Override
    protected final void onError(JobException e) {

    }

    /**
     * The instance carries no job id, handler or url.
     */
    protected DownloadThumbnailTask() {
        super(null, null, null, null);
    }
}
