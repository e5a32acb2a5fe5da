/*
 * Dialog click listener that queues Main's selected file through addToTaskList and then shows a
 * short add_to_task toast.
 */
package com.pelsavio.safesync.ui;

import android.content.DialogInterface;
import android.widget.Toast;

import com.hgc.homecloud.R;

final class MainAddToTaskListener implements DialogInterface.OnClickListener {
	private Main owner;

	MainAddToTaskListener(Main owner) {
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialog, int which) {
		this.owner.addToTaskList(this.owner.selectedFile);
		// The toast follows the call and does not depend on its outcome.
		Toast.makeText(this.owner, this.owner
				.getString(R.string.add_to_task), Toast.LENGTH_SHORT).show();
	}
}
