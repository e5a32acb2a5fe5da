/*
 * Routes a dialog click to Main.onDialogChoice, tagged with the id fixed at construction.
 */
package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

/**
 * Passes a button or list choice of one of Main's dialogs (menu, sort, resume upload, sign out)
 * back to Main.
 */
final class MainChoiceListener implements DialogInterface.OnClickListener {
    private Main host;
    /**
     * One click index means different things in each dialog; this id tells them apart.
     */
    private int dialogId;

    MainChoiceListener(Main host, int dialogId) {
        this.host = host;
        this.dialogId = dialogId;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        host.onDialogChoice(dialogId, which);
    }
}
