/*
 * Handles the confirm button of the create-folder dialog in the local SD file list: it reads the
 * typed name, hides the keyboard, creates the folder under currentDir and refreshes the list.
 */
package com.pelsavio.safesync.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

import com.hgc.homecloud.R;

import java.io.File;

final class CreateFolderClickListener implements DialogInterface.OnClickListener {
    private SDLocalFileList fileList;

    CreateFolderClickListener(SDLocalFileList fileList) {
        this.fileList = fileList;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String s = this.fileList.createFolderInput.getText().toString();
        ((InputMethodManager) this.fileList.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.fileList.createFolderInput.getWindowToken(), 0);
        Log.d("SDLocalFileList", "foldername=" + this.fileList.currentDir.getName());
        // An empty name skips both the creation and the refresh; the keyboard is still hidden.
        if (s != null && s.length() > 0) {
            File folderFile = new File(this.fileList.currentDir, s);
            // A name that already exists also counts as a failure, so the toast shows for
            // duplicates as well as when mkdirs fails; mkdirs also creates missing parents, so
            // "a/b" makes two levels.
            if (folderFile.exists() || !folderFile.mkdirs()) {
                this.fileList.showToastMessage(R.string.download_folder_error);
            }
            // The list is refreshed even after a failure.
            this.fileList.fileAdapter.notifyDataSetChanged();
            this.fileList.populateList(this.fileList.currentDir.listFiles());
        }
    }
}
