/*
 * Gives press feedback on a transfer row. The stored view, which can differ from the touched one,
 * turns greenColor on down and transparent on up or cancel. Move events leave the colour as it is.
 */
package com.pelsavio.safesync.ui;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class TabButtonTouchListener implements View.OnTouchListener {

	private TransferProgressAdapter adapter;
	private View view;
	
	TabButtonTouchListener(TransferProgressAdapter adapter, View view) {
		this.adapter = adapter;
		this.view = view;
	}
	
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				view.setBackgroundColor(TransferProgressAdapter.greenColor);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Transparent clears the highlight on release or cancel.
				view.setBackgroundColor(Color.TRANSPARENT);
				break;
		}
		// Returning false leaves the touch unconsumed, so the click listener still receives the
		// tap.
		return false;
	}

}
