/*
 * Confirm handler of the search dialog. It hides the keyboard, then checks that the keyword is
 * non-empty, folderStack is not empty and checkNetwork passes. If so, it marks the action as a
 * search, records the URI of folderStack's first entry and starts the search there. Otherwise
 * nothing but the keyboard changes.
 */
package com.pelsavio.safesync.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.pelsavio.safesync.api.CloudFile;
import com.pelsavio.safesync.task.DataManager;

final class SearchConfirmListener implements DialogInterface.OnClickListener {

    private Main host;

    SearchConfirmListener(Main host) {
        this.host = host;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        InputMethodManager imm = (InputMethodManager) host
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(host.searchInput.getWindowToken(), 0);
        String keyword = host.searchInput.getText().toString();
        if (keyword != null && keyword.length() > 0
                && host.folderStack.size() > 0
                && host.checkNetwork()) {
            // The action and the searched folder's URI are stored on the host before the request
            // is made.
            host.currentAction = ActionType.Action_Search;
            host.searchFolderPath = ((CloudFile) host.folderStack.get(0)).getUri();
            // The task returned by requestSearch is kept on the host in searchTask.
            host.searchTask = DataManager.requestSearch(
                    (CloudFile) host.folderStack.get(0), keyword);
            host.showProgress();
        }
    }
}
