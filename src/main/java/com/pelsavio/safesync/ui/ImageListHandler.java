/*
 * Forwards each message to ImageList.processMessage on the handler's looper, after the base
 * handleMessage, which does nothing by default.
 */
package com.pelsavio.safesync.ui;

import android.os.Handler;
import android.os.Message;

final class ImageListHandler extends Handler {
	
	private ImageList list;
	
	ImageListHandler(ImageList list) {
		this.list = list;
	}
	
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		list.processMessage(msg);
	}
}
