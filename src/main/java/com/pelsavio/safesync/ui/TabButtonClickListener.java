package com.pelsavio.safesync.ui;

import android.os.Message;
import android.view.View;

/**
 * Reports a click on a row's button as a message.
 */
final class TabButtonClickListener implements View.OnClickListener {

	private TransferProgressAdapter adapter;
	private int index;
	
	TabButtonClickListener(TransferProgressAdapter adapter, int index) {
		this.adapter = adapter;
		this.index = index;
	}
	
	@Override
	public final void onClick(View v) {
		Message message = adapter.handler.obtainMessage();
		// what is the adapter's message code, and arg1 is the row index.
		message.what = adapter.messageWhat;
		message.arg1 = index;
		adapter.handler.sendMessage(message);
	}

}
