/*
 * Decides what follows when the list dialog closes. It resets first-dialog state if a dismissal is
 * in progress or no refresh is pending. Only a pending refresh, which ImageListItemClickListener
 * sets, reopens the list.
 */
package com.pelsavio.safesync.ui;

import android.content.DialogInterface;
import android.util.Log;

final class ImageListDismissListener implements DialogInterface.OnDismissListener {
	
	private ImageList list;
	
	ImageListDismissListener(ImageList list) {
		this.list = list;
	}
	@Override
	public final void onDismiss(DialogInterface dialog) {
		Log.d("SafeSync.UI.ImageList", "onDismiss_1:" + ImageList.dismissing);
		if (ImageList.dismissing || !list.pendingRefresh) {
			ImageList.resetFirstDialog();
		} else
			list.reopenList();
	}
	
}
