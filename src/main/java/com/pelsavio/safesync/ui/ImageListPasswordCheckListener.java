/*
 * Ties a checkbox to the owning ImageList's passwordInput field, enabling the field while the box
 * is checked and disabling it otherwise.
 */
package com.pelsavio.safesync.ui;

import android.widget.CompoundButton;

final class ImageListPasswordCheckListener implements
		CompoundButton.OnCheckedChangeListener {
	private ImageList owner;

	ImageListPasswordCheckListener(ImageList owner) {
		this.owner = owner;
	}

	public final void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		// The enabled state always mirrors isChecked.
		if (isChecked) {
			this.owner.passwordInput.setEnabled(true);
		} else {
			this.owner.passwordInput.setEnabled(false);
		}
	}
}
