/*
 * Receives transfer progress; DownloadStream.saveToFile calls it at most every 500 ms with the
 * bytes so far and a percent of the expected length.
 */
package com.pelsavio.safesync.model;

public interface ProgressListener {
    /**
     * Reports the progress of a transfer.
     *
     * @param transferredBytes byte count that has been transferred at the moment
     * @param percentDone percent bytes that is associated with the expected total amount
     */
    void onProgress(long transferredBytes, int percentDone);
}
