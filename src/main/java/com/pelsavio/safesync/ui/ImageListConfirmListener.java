/*
 * On confirm, sends any held pendingMessage through the shared ImageList handler and marks the
 * list confirmed. Clearing pendingRefresh makes ImageListDismissListener reset the dialog instead
 * of reopening the list.
 */
package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

final class ImageListConfirmListener implements DialogInterface.OnClickListener {

	private ImageList list;
	
	ImageListConfirmListener(ImageList list) {
		this.list = list;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (list.pendingMessage != null)
			ImageList.handler.sendMessage(list.pendingMessage);
		list.confirmed = true;
		list.pendingRefresh = false;
		list.closeLoading();
	}

}
