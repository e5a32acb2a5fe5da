package com.pelsavio.safesync.ui;

import android.os.Message;
import android.view.View;

/**
 * Reports a click on a row's button as a message.
 */
final class TabButtonClickListener implements View.OnClickListener {

	private TransferProgressAdapter holder;
	private int index;
	
	TabButtonClickListener(TransferProgressAdapter holder, int index) {
		this.holder = holder;
		this.index = index;
	}
	
	@Override
	public final void onClick(View v) {
		Message message = holder.handler.obtainMessage();
		// what is the adapter's message code, and arg1 is the row index.
		message.what = holder.messageWhat;
		message.arg1 = index;
		holder.handler.sendMessage(message);
	}

}
