package com.pelsavio.safesync.ui;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class FileListFocusListener implements View.OnFocusChangeListener {
    private SDLocalFileList fileList;

    FileListFocusListener(SDLocalFileList fileList) {
        this.fileList = fileList;
    }

    public final void onFocusChange(View v, boolean hasFocus) {
        InputMethodManager imm = (InputMethodManager) this.fileList.getSystemService("input_method");
        if (hasFocus) {
            // 2 is SHOW_FORCED and 1 is HIDE_IMPLICIT_ONLY. When focus is lost, the keyboard is
            // left as it is.
            imm.toggleSoftInput(2, 1);
        }
    }
}
