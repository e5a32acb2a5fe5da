/*
 * Reports an action-button click to the adapter's handler with the adapter's message code, the row
 * position in arg1 and the row view in obj.
 */
package com.pelsavio.safesync.ui;

import android.os.Message;
import android.view.View;

final class MessageClickListener implements View.OnClickListener
{

	private FileRowAdapter adapter;
	private int position;
	private View view;
	
	MessageClickListener(FileRowAdapter adapter, int position, View view)
	{
		this.adapter = adapter;
		this.position = position;
		this.view = view;
	}

	public final void onClick(View v)
	{
		// The handler is read at click time, so setMessageTarget must have run by then.
		Message msg = adapter.handler.obtainMessage(adapter.messageWhat);
		msg.arg1 = position;
		msg.obj = view;
					
		adapter.handler.sendMessage(msg);
	}
}
