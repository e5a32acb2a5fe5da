/*
 * On the first touch of the ImageList password field, clears it, switches it to masked text entry
 * and installs a different touch listener.
 */
package com.pelsavio.safesync.ui;

import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;

final class ImageListTouchListener implements View.OnTouchListener {
	private ImageList owner;

	ImageListTouchListener(ImageList owner) {
		this.owner = owner;
	}

	public final boolean onTouch(View v, MotionEvent event) {
		this.owner.passwordInput.setText("");
		// text password input
		this.owner.passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		// Replaces this listener with a NoOpTouchListener, so this clear-and-switch step does not
		// run again through this listener.
		this.owner.passwordInput
				.setOnTouchListener(new NoOpTouchListener(this));
		// Returning false leaves the event unconsumed, so the field still handles the touch
		// normally.
		return false;
	}
}
