/*
 * Turns a tap on a list item into message 109 on the shared ImageList handler, then closes the
 * loading view.
 */
package com.pelsavio.safesync.ui;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

final class ImageListItemClickListener implements AdapterView.OnItemClickListener {
	
	private ImageList list;
	
	ImageListItemClickListener(ImageList list) {
		this.list = list;
	}
	
	@Override
	public final void onItemClick(AdapterView adapter , View view, int position, long id) {
		list.itemClicked = true;
		Main.navigating = false;
		Message msgComposeViewer = ImageList.handler.obtainMessage();
		msgComposeViewer.what = 109;
		// The item's string form must parse as an int, or parseInt throws NumberFormatException.
		// That number travels as arg1.
		msgComposeViewer.arg1 = Integer.parseInt(list.adapter.getItem(position).toString());
		ImageList.handler.sendMessage(msgComposeViewer);
		// A pending refresh makes ImageListDismissListener reopen the list when the dialog closes.
		list.pendingRefresh = true;
		list.closeLoading();
	}

}
