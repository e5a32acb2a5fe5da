package com.pelsavio.safesync.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.pelsavio.safesync.util.AppConfig;

/**
 * This class listens to button press on the TaskTab and restarts Welcome.
 */
final class TaskTabRestartListener implements DialogInterface.OnClickListener {

    /** A reference to TaskTab to be restarted. */
    private TaskTab tab;

    TaskTabRestartListener(TaskTab tab) {
        this.tab = tab;
    }

    /**
     * @param dialog
     * @param which
     * @see android.content.DialogInterface.OnClickListener#onClick(
     * android.content.DialogInterface, int)
     */
    public final void onClick(DialogInterface dialog, int which) {
        // Runs for whichever dialog button it is attached to, since which is ignored. State is
        // cleared and config reloaded before Main.sAlive is lowered and Welcome is launched.
        Main.clearSession();

        AppConfig.loadProductConfig(tab);

        Main.sAlive = false;

        // App needs to relaunch from Welcome on a clean task
        Intent intent = new Intent(tab.getApplication(), Welcome.class);
        // CLEAR_TOP finishes any activities above an existing Welcome in the task, so Welcome
        // comes to the top rather than a second copy being stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        tab.startActivity(intent);
        // The tab finishes after starting Welcome so it does not remain behind it on the back
        // stack.
        tab.finish();
    }
}
