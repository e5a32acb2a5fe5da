/*
 * Shows the soft keyboard whenever the watched view gains focus in the SD file list, using the
 * list activity's input method service.
 */
package com.pelsavio.safesync.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

final class FileListFocusListener implements View.OnFocusChangeListener {
    private SDLocalFileList fileList;

    FileListFocusListener(SDLocalFileList fileList) {
        this.fileList = fileList;
    }

    public final void onFocusChange(View v, boolean hasFocus) {
        InputMethodManager imm = (InputMethodManager) this.fileList.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (hasFocus) {
            // When focus is lost, the keyboard is left as it is.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }
}
