package com.pelsavio.safesync.task;

final class RemoveRunnable implements Runnable {

    private DataManager dataManager = null ;
    private String url = null ;

    RemoveRunnable( DataManager dataManager, String url )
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
