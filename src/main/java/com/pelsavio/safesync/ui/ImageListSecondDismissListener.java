package com.pelsavio.safesync.ui;

import android.content.DialogInterface;
import android.os.Message;
import android.util.Log;

/**
 * On close of the sharing progress dialog, asks for the share result dialog or resets.
 */
final class ImageListSecondDismissListener implements DialogInterface.OnDismissListener {

	private ImageList list;
	
	ImageListSecondDismissListener(ImageList list) {
		this.list = list;
	}
	
	@Override
	public final void onDismiss(DialogInterface dialog) {
		Log.d("SafeSync.UI.ImageList", "onDismiss_2:" + ImageList.secondDismissing);
		// If no dismissal is in progress, message 110 asks the handler to show the share result.
		if (!ImageList.secondDismissing) {
			Message showResult = ImageList.handler.obtainMessage();
			showResult.what = 110;
			ImageList.handler.sendMessage(showResult);
		} else {
			ImageList.resetSecondDialog();
		}
	}

}
