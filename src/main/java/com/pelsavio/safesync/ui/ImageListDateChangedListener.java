/*
 * Date-change listener bound to an ImageList whose handler takes no action for any new year, month
 * or day.
 */
package com.pelsavio.safesync.ui;

import android.widget.DatePicker;

final class ImageListDateChangedListener implements
		android.widget.DatePicker.OnDateChangedListener {
	private ImageList owner;

	ImageListDateChangedListener(ImageList owner) {
		this.owner = owner;
	}

	/**
	 * DatePicker reports month zero-based, so January arrives as 0.
	 */
	public final void onDateChanged(DatePicker view, int year, int month,
			int day) {
	}
}
