/*
 * Handles completion messages for the host. what 1 reports an upload, with the remote path in obj
 * and arg1 choosing whether to toast. what 2 reports a finished download, and any other message
 * goes to the base Handler. Upload paths collect in uploadedPaths. When the shown folder is among
 * them and no action is running, the listing reloads.
 */
package com.pelsavio.safesync.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.hgc.homecloud.R;

final class MainMessageHandler extends Handler {

    private Main host;

    MainMessageHandler(Main host) {
        this.host = host;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                String remotePath = (String) msg.obj;
                remotePath = remotePath.substring(remotePath.indexOf(
                        "/api"));
                // The root folder is stored without its trailing slash. Every other path keeps its
                // slash.
                if (remotePath.endsWith("/api/v1/:home:rootfolder/")) {
                    remotePath = "/api/v1/:home:rootfolder";
                }
                host.uploadedPaths.add(remotePath);
                // arg1 of 1 shows a toast. Any other value records the path silently.
                if (msg.arg1 == 1) {
                    Toast.makeText(host,
                            host.getString(R.string.upload_finish),
                            Toast.LENGTH_SHORT).show();
                }

                // Only the current folder's entry is removed after reloading. Paths for other
                // folders stay in the list.
                if (host.uploadedPaths.contains(host.currentFolderPath) && host.currentAction == ActionType.NULL) {
                    host.reload();
                    host.uploadedPaths.remove(host.currentFolderPath);
                }
                break;

            case 2:
                Toast.makeText(host, host.getString(R.string.download_finish),
                        Toast.LENGTH_SHORT).show();
                break;
            default:
                super.handleMessage(msg);
                break;
        }
    }
}
