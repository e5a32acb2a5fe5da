/*
 * Runnable that, when run, asks the session manager returned by HumyoApi.getSessionManager to
 * cancel the job registered under the stored tag.
 */
package com.pelsavio.safesync.task;

import com.pelsavio.safesync.api.HumyoApi;

final class CancelRunnable implements Runnable {

    private DataManager dataManager = null;
    private String tag = null;

    CancelRunnable( DataManager dataManager, String tag ) {
        this.dataManager = dataManager;
        this.tag = tag;
    }

    @Override
    public final void run() {
        HumyoApi.getSessionManager().cancel( tag );
    }

}
