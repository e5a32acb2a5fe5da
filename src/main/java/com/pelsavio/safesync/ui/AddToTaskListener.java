/*
 * Dialog button handler that passes the host's selected file to addToTaskList and then shows a
 * short confirmation toast.
 */
package com.pelsavio.safesync.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.hgc.homecloud.R;

final class AddToTaskListener implements DialogInterface.OnClickListener {

    private Main host;

    AddToTaskListener(Main host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // selectedFile is read when the button is pressed, so the host must set it before the
        // dialog appears.
        host.addToTaskList(host.selectedFile);
        // The toast is shown whether or not addToTaskList added anything.
        Toast.makeText(host, host.getString(R.string.add_to_task),
                Toast.LENGTH_SHORT).show();
    }
}
