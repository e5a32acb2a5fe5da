/*
 * Confirm handler of the local-file rename dialog. It hides the keyboard and renames renameTarget
 * to the typed name inside currentDir, but only when the name is non-empty and differs from the
 * old name ignoring case. The folder and file branches build the same target File and differ only
 * in what they log. Afterwards the list is rebuilt from currentDir's contents.
 */
package com.pelsavio.safesync.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;

import java.io.File;

final class RenameListener implements DialogInterface.OnClickListener {

    private SDLocalFileList host;

    RenameListener(SDLocalFileList host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The text is read before the keyboard is hidden. An empty field gives "" and makes the
        // whole rename a no-op.
        final String newName = host.renameInput.getText().toString();
        InputMethodManager imm = (InputMethodManager) host
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(host.renameInput.getWindowToken(), 0);
        // The comparison ignores case, so renaming 'Photo.jpg' to 'photo.JPG' is treated as no
        // change and nothing happens.
        if(newName!= null && newName.length() > 0 && !newName.equalsIgnoreCase(host.renameTarget.getName()))
        {
            if(host.renameTarget.isDirectory())
            {
                Log.d("SDLocalFileList","folder name=" + host.renameTarget.getName());
                File newFolderName = new File(host.currentDir, newName);
                // The target is built in currentDir, not the file's own parent. The boolean
                // from renameTo is not checked, so the list refreshes either way.
                host.renameTarget.renameTo(newFolderName);

            }
            else
            {
                // getFileExtensionFromUrl on 'a.JPG' returns 'JPG'; the result is only logged.
                Log.d("SDLocalFileList","file name=" + host.renameTarget.getName().toLowerCase()  +
                        "file type=" + MimeTypeMap.getFileExtensionFromUrl(host.renameTarget.getName().toString())
                        + " CurFolder= " + host.currentDir.getName().toLowerCase());
                File newfileName = new File(host.currentDir,newName);
                host.renameTarget.renameTo(newfileName);
            }
            // The adapter is notified before the list is rebuilt from currentDir.listFiles().
            host.fileAdapter.notifyDataSetChanged();
            // listFiles returns null when currentDir is not a readable directory, and populateList
            // receives that value unchanged.
            host.populateList(host.currentDir.listFiles());
        }
    }
}
