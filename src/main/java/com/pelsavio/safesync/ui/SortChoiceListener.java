/*
 * Stores the index of the chosen list item in sortChoice. No sorting happens here.
 */
package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

final class SortChoiceListener implements DialogInterface.OnClickListener {

    private Main host;

    SortChoiceListener(Main host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        host.sortChoice = which;
    }
}
