/*
 * Highlights a file row while its action button is pressed. The row turns
 * FileRowAdapter.highlightColor on press and white on release or cancel.
 */
package com.pelsavio.safesync.ui;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

final class HighlightTouchListener implements View.OnTouchListener
{

	private FileRowAdapter	adapter;
	private View view;
	
	HighlightTouchListener(FileRowAdapter adapter, View view)
	{
		this.adapter = adapter;
		this.view = view;
	}
	
	public final boolean onTouch(View v, MotionEvent event)
	{
		switch(event.getAction())
		{
			
			case MotionEvent.ACTION_DOWN:

				view.setBackgroundColor(FileRowAdapter.highlightColor);
				break;
				
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				
				view.setBackgroundColor(Color.WHITE);
				break;
				
			default:
				break;
		}
		
		// Returning false leaves the event unconsumed, so the button still receives its click.
		return false;
	}
}
