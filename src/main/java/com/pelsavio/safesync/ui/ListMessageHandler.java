package com.pelsavio.safesync.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;

/**
 * This class is the message receiver of the SDLocalFileList.
 *
 */
final class ListMessageHandler extends Handler {

    private SDLocalFileList list;

    /**
     * The constructor of the handler.
     * @param list The list to issue commands to.
     */
    ListMessageHandler(SDLocalFileList list) {
        this.list = list;
    }

    /** 
     * @param msg
     * @see android.os.Handler#handleMessage(android.os.Message)
     */
    @Override
    public final void handleMessage(final Message msg) {
        super.handleMessage(msg);
        
        // 115 closes the list. 1 expects a View in msg.obj and opens its context menu. All other
        // codes are ignored.
        switch (msg.what) {
        case 115:
            list.finish();
            break;
        case 1:
            // A non-View obj throws ClassCastException here, on the handler's thread.
            View v = (View) msg.obj;
            list.openContextMenu(v);
            break;
        default:
            break;
        }
    }
}
