/*
 * Directory-listing filter for trimCache. It accepts names missing from the list of file names
 * recorded in the cache table, and accepts every name when the list is null.
 */
package com.pelsavio.safesync.cache;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

final class CacheFileFilter implements FilenameFilter {
    private CacheManager owner;
    private List excludedNames;

    CacheFileFilter(CacheManager cacheManager, List fileNames) {
        owner = cacheManager;
        excludedNames = fileNames;
    }

    @Override
    public final boolean accept(File dir, String filename) {
        // accept files that are not in the list
        return excludedNames == null || !excludedNames.contains(filename);
    }
}
