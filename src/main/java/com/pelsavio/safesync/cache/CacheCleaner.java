/*
 * Deletes every entry listed in CacheManager.cacheDir and logs each one it cannot delete;
 * CacheManager.startCleanup runs it on a new thread. A SecurityException from listing or deleting
 * ends the pass silently. Non-empty subdirectories cannot be deleted and stay.
 */
package com.pelsavio.safesync.cache;

import java.io.File;

final class CacheCleaner implements Runnable {

    CacheCleaner() {
    }

    @Override
    public final void run() {
        // Remove all previous files.
        try {
            String[] filesToClean = CacheManager.cacheDir.list();
            if (filesToClean != null) {
                int len = filesToClean.length;
                for (int i = 0; i < len; i++) {
                    File f = new File(CacheManager.cacheDir, filesToClean[i]);
                    if (!f.delete()) {
                        android.util.Log.e("SafeSync.CacheManager",
                                f.getPath()
                                        + " delete failed.");
                    }
                }
            }
        } catch (SecurityException ex) {
            // Ignore
        }
    }
}
