/*
 * Runnable that clears one ThumbnailLoader's cache; the loader is fixed at construction and must
 * be non-null.
 */
package com.pelsavio.safesync.ui;

final class ClearCacheRunnable implements Runnable {
    private ThumbnailLoader target;

    ClearCacheRunnable(ThumbnailLoader target) {
        this.target = target;
    }

    /**
     * Wraps ThumbnailLoader.clearCache so it can be posted or scheduled as a Runnable.
     */
    public final void run() {
        this.target.clearCache();
    }
}
