/*
 * Handles the confirm button of the new-folder dialog. It hides the keyboard and reads the typed
 * name. When the name is non-empty, folderStack is not empty and checkNetwork passes, it stores
 * the expected path of the new folder in targetFolderPath and marks the action as folder creation.
 * It then starts the creation under folderStack's first entry and shows progress.
 */
package com.pelsavio.safesync.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.inputmethod.InputMethodManager;

import com.pelsavio.safesync.api.CloudFile;
import com.pelsavio.safesync.task.DataManager;

final class CreateFolderListener implements DialogInterface.OnClickListener {

    private Main host;

    CreateFolderListener(Main host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InputMethodManager imm = (InputMethodManager) host
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(host.folderNameInput.getWindowToken(), 0);
        String folderName = host.folderNameInput.getText().toString();
        // getText().toString() does not give null, so the length test is the check that rejects an
        // empty name.
        if (folderName != null && folderName.length() > 0
                && host.folderStack.size() > 0
                && host.checkNetwork()) {
            if (host.folderStack.size() > 0) {
                // Uri.encode escapes characters such as spaces, so 'My Docs' is appended as
                // 'My%20Docs'. The parent URI is joined as it is, without adding a separator.
                String folderPath = ((CloudFile) host.folderStack.get(0)).getUri()
                        + Uri.encode(folderName);
                host.targetFolderPath = !folderPath.endsWith("/") ? folderPath + "/" : folderPath;
            }
            host.currentAction = ActionType.Action_Create_Folder;
            DataManager.createFolder((CloudFile) host.folderStack.get(0), folderName);
            host.showProgress();
        }
    }
}
