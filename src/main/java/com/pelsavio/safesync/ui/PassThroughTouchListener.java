/*
 * Touch listener that reports every touch as unhandled, so the view and its parents can still
 * process it.
 */
package com.pelsavio.safesync.ui;

import android.view.MotionEvent;
import android.view.View;

final class PassThroughTouchListener implements View.OnTouchListener
{
	private View.OnTouchListener owner;
	
	PassThroughTouchListener(View.OnTouchListener owner)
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
