/*
 * Handler for PreferenceSetting that refreshes account usage when it receives message 68 and
 * ignores every other message code.
 */
package com.pelsavio.safesync.ui;

import android.os.Handler;
import android.os.Message;

final class SettingHandler extends Handler {
	private PreferenceSetting owner;

	SettingHandler(PreferenceSetting owner) {
		this.owner = owner;
	}

	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		case 68:
			this.owner.updateAccountUsage();
			break;
		}
	}
}
