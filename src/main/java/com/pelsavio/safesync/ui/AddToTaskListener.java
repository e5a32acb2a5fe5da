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
        Main.access$4700(host, host.selectedFile);
        // The toast is shown whether or not access$4700 added anything.
        Toast.makeText(host, host.getString(R.string.add_to_task),
                Toast.LENGTH_SHORT).show();
    }
}
