/*
 * Holds one cache item as stored in a row of the cache table. CacheManager creates entries, fills
 * the package-visible fields directly and writes them to the table. Outside callers read json,
 * file and the metadata, and set the length, last-modified and MIME values before saving.
 */
package com.pelsavio.safesync.cache;

import java.io.File;

public final class CacheEntry {
    /**
     * Stays -1 until newEntry sets it; entries read back from the table keep -1.
     */
    int type = -1;
    long contentLength = 0L; // 0 if it is not known

    long expires = 0;
    
    String filePath = null;
    String json = null;

    String lastModified = null;

    String mimeType = null;

    /**
     * The file that contains the entry's content. It is deleted when the
     * entry is removed from the CacheManager
     */
    File file = null;

    public final String getJson() {
        return this.json;
    }

    public final void setContentLength(final long length) {
        this.contentLength = length;
    }

    public final void setLastModified(final String lastModified) {
        this.lastModified = lastModified;
    }

    public final String getLastModified() {
        return this.lastModified;
    }

    public final void setMimeType(final String mimeType) {
        this.mimeType = mimeType;
    }

    public final String getMimeType() {
        return this.mimeType;
    }

    public final File getFile() {
        return this.file;
    }
}
