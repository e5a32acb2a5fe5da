package com.pelsavio.safesync.ui;

import android.view.MotionEvent;
import android.view.View;

final class NoOpTouchListener2 implements View.OnTouchListener
{
	private View.OnTouchListener owner;
	
	NoOpTouchListener2(View.OnTouchListener owner)
	{
		this.owner = owner;
	}

	/**
	 * Always returns false, so touches pass through unchanged.
	 */
	public final boolean onTouch(View v, MotionEvent event)
	{
		return false;
	}
}
