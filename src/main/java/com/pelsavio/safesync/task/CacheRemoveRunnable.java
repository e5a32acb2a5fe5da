/*
 * Runnable that, when run, cancels the job identified by the stored tag by passing it to the
 * static DataManager.cancelTask.
 */
package com.pelsavio.safesync.task;

final class CacheRemoveRunnable implements Runnable {

    private DataManager dataManager = null;
    private String jobTag = null;

    CacheRemoveRunnable( DataManager dataManager, String jobTag ) {
        this.dataManager = dataManager;
        this.jobTag = jobTag;
    }

    @Override
    public final void run() {

        DataManager.cancelTask( jobTag );

    }

}
