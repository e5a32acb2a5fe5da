/*
 * Holds the ETag, Last-Modified value, Content-Length and HTTP status that headFile reads from a
 * HEAD response. The fields start unset: null strings, length 0 and status -1. A field keeps that
 * value when the response lacks the matching header.
 */
package com.pelsavio.safesync.api;

import android.util.Log;

/**
 * <PRE>
 * ################################################################################
 * ***FileHeaders Class****
 * 
 * <p/>
 * A FileHeaders class stands as a data structure for the headers of a remote file
 * <p/>
 * ################################################################################
 * </PRE>
 */
public final class FileHeaders {

    private String lastModified = null;
    private String eTag = null;
    private long fileLength = 0;
    /**
     * -1 means no response status has been stored yet; headFile sets it before reading any header.
     */
    private int statusCode = -1;

    public FileHeaders() {

    }

    public final String getLastModified() {
        return lastModified;
    }

    public final void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    public final void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public final String getETag() {
        return eTag;
    }

    public final void setETag(String eTag) {
        this.eTag = eTag;
    }

    public final long getFileLength() {
        return fileLength;
    }

    /**
     * Takes the raw header text. A value that is not a valid long, null included, is logged and
     * leaves the previous length in place, which is 0 if it was never set.
     */
    public final void setFileLength(String fileLength) {
        try {
            this.fileLength = Long.parseLong(fileLength);
        } catch (NumberFormatException nfe) {
            Log.w("SafeSync.FileHeaders", "getFileOnLine: fileLength error:FileLength=" + fileLength);
        }

    }

    public final int getStatusCode() {
        return statusCode;
    }

}
