package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

import java.lang.reflect.Field;

/**
 * Keeps the dialog open after a button click.
 */
final class ImageListShowingListener implements DialogInterface.OnClickListener {

	private ImageList list;
	
	ImageListShowingListener(ImageList list) {
		this.list = list;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// mark the dialog as still showing so the click does not close it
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
