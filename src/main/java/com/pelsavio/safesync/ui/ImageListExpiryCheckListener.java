/*
 * Keeps the owning ImageList's expiry date picker usable only while a compound button is checked,
 * by toggling datePicker's enabled state on every change.
 */
package com.pelsavio.safesync.ui;

import android.widget.CompoundButton;

final class ImageListExpiryCheckListener implements
		CompoundButton.OnCheckedChangeListener {
	private ImageList owner;

	ImageListExpiryCheckListener(ImageList owner) {
		this.owner = owner;
	}

	/**
	 * The expiration picker is enabled exactly while the box is checked.
	 */
	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		if (isChecked) {
			this.owner.datePicker.setEnabled(true);
		} else {
			this.owner.datePicker.setEnabled(false);
		}
	}
}
