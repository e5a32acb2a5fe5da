package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

final class MainNoopClickListener implements DialogInterface.OnClickListener {
	private Main owner;

	MainNoopClickListener(Main o) {
		this.owner = o;
	}

	public final void onClick(DialogInterface dialog, int which) {
	}
}
