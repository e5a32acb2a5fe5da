package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

final class NoOpClickListener2 implements DialogInterface.OnClickListener {
    private SDLocalFileList fileList;

    NoOpClickListener2(SDLocalFileList fileList) {
        this.fileList = fileList;
    }

    /**
     * Does nothing; the dialog button only dismisses the dialog.
     */
    public final void onClick(DialogInterface dialog, int which) {
    }
}
