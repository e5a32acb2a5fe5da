/*
 * Applies transfer-service updates to TaskTab on the handler's looper. Codes 1 to 6 cover uploads
 * and 7 to 12 mirror them for downloads. Codes 13 and 14 cover pause and resume. The service gets
 * tab.handler through setMainHandler in TaskTabServiceConnection. Any other code goes to the base
 * Handler.
 */
package com.pelsavio.safesync.ui;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.model.FileInfo;

import java.util.ArrayList;

final class TaskTabHandler extends Handler {
    
    private TaskTab tab;
    
    TaskTabHandler(TaskTab tab) {
        this.tab = tab;
    }
    
    public final void handleMessage(Message msg) {
        ArrayList<FileInfo> list;
        switch (msg.what) {
            case 1:
                // msg.obj must be an ArrayList of FileInfo, since the cast is unchecked.
                list = (ArrayList<FileInfo>)msg.obj;
                tab.addUploadItems(list);
                tab.refreshView();
                break;
            case 2:
                tab.updateUploadProgress(msg);
                break;
            case 3:
                tab.uploadAdapter.notifyDataSetChanged();
                break;
            case 4:
                // The row index is kept so that TaskTabDeleteConfirmListener can remove the same
                // row after dialog 1.
                tab.selectedPosition = msg.arg1;
                // A finished row (below the service index) is removed at once. Otherwise dialog
                // 1 asks first.
                if (tab.service.getFinishedUploadCount() > tab.selectedPosition) {
                    // With 3 finished uploads, rows 0 to 2 are removed at once and row 3 opens the
                    // dialog. The local list is trimmed before the service so both drop the same
                    // index.
                    tab.uploadList.remove(tab.selectedPosition);
                    tab.uploadAdapter.notifyDataSetChanged();
                    tab.service.removeUpload(tab.selectedPosition);
                    tab.refreshView();
                } else {
                    tab.showDialog(1);
                }
                break;
            case 5:
                tab.updateUploadStatus(msg);
                break;
            case 6:
                tab.uploadAdapter.notifyDataSetChanged();
                // The tab serves as the Context for the toast.
                Toast.makeText(tab, tab.getString(R.string.upload_finish), Toast.LENGTH_SHORT).show();
                break;
            case 7:
                FileInfo file = (FileInfo)msg.obj;
                tab.addDownloadItem(file);
                tab.refreshView();
                break;
            case 8:
                tab.updateDownloadProgress(msg);
                break;
            case 9:
                tab.downloadAdapter.notifyDataSetChanged();
                break;
            case 10:
                tab.selectedPosition = msg.arg1;
                // Same rule for downloads. The finished-download count decides whether the row
                // goes at once or dialog 1 asks first.
                if (tab.service.getFinishedDownloadCount() > tab.selectedPosition) {
                    tab.downloadList.remove(tab.selectedPosition);
                    tab.downloadAdapter.notifyDataSetChanged();
                    tab.service.removeDownload(tab.selectedPosition);
                    tab.refreshView();
                } else {
                    tab.showDialog(1);
                }
                break;
            case 11:
                tab.updateDownloadStatus(msg);
                break;
            case 12:
                tab.downloadAdapter.notifyDataSetChanged();
                Toast.makeText(tab, tab.getString(R.string.download_finish), Toast.LENGTH_SHORT).show();
                break;
            case 13:
                // Code 13 (queue paused) shows the pause tip, 14 (resumed) the mode text again.
                tab.onQueuePaused();
                break;
            case 14:
                tab.updateModeText();
                break;
            default:
                // Unknown codes reach the base handler, which does nothing by default.
                super.handleMessage(msg);
                break;
        }
    }
}
