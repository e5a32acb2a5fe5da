/*
 * Dialog button listener that does nothing, so the click only closes the dialog. The stored
 * ImageList is never read.
 */
package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

final class ImageListDialogNoOpListener implements DialogInterface.OnClickListener {

	private ImageList list;
	
	ImageListDialogNoOpListener(ImageList list) {
		this.list = list;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
	}

}
