/*
 * Runnable that refreshes one url's cache entry, so the touch can be posted to a handler or run on
 * another thread. Both fields are set once, in the constructor.
 */
package com.pelsavio.safesync.task;

final class TouchCacheEntryRunnable implements Runnable {

    private DataManager dataManager = null ;
    private String url = null ;

    TouchCacheEntryRunnable( DataManager dataManager, String url )
    {
        this.dataManager = dataManager ;
        this.url = url ;
    }

    @Override
    public final void run() {
        // Touches the cache entry for url; dataManager must be non-null.
        this.dataManager.cacheManager.touchEntry( this.url );
    }

}
