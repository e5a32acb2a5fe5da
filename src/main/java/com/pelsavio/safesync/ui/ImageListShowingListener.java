package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

import java.lang.reflect.Field;

/**
 * Lets the dialog close on Cancel after ImageListExpiryListener held it open for a past date.
 */
final class ImageListShowingListener implements DialogInterface.OnClickListener {

	private ImageList list;
	
	ImageListShowingListener(ImageList list) {
		this.list = list;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// mark the dialog as showing again, so the dismiss after this click closes it
		try {
			// The field is looked up on the superclass of the dialog's runtime class. Any failure
			// is swallowed, and the click then behaves as normal.
			Field mShowing = dialog.getClass().getSuperclass().getDeclaredField(
			   "mShowing");
			mShowing.setAccessible(true);
			mShowing.set(dialog, Boolean.TRUE);
		} catch (Exception ex) {
		}
	}

}
