package com.pelsavio.safesync.ui;

import android.view.View;

import com.hgc.homecloud.R;

/**
 * The listener that listens to press on the home button.
 */
final class HomeClickListener implements View.OnClickListener {

	/** The local file list. */
	private SDLocalFileList list;

	/**
	 * @param list
	 *            the list to set
	 */
	HomeClickListener(final SDLocalFileList list) {
		this.list = list;
	}

	/**
	 * @param v
	 */
	public final void onClick(final View v) {
		// The hint is shown after loadCurrentFolder, so it appears over the home directory's listing.
		list.loadCurrentFolder();
		list.showToastMessage(R.string.homebutton_showhint);
	}

}
