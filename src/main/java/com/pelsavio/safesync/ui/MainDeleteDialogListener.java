/*
 * Confirms a delete: it asks the cloud API to delete Main's selected node, records the teamspace
 * key of the first folderStack entry, sets the current action to file or folder delete, and shows
 * the loading dialog.
 */
package com.pelsavio.safesync.ui;

import android.content.DialogInterface;

import com.pelsavio.safesync.api.CloudFile;

final class MainDeleteDialogListener implements DialogInterface.OnClickListener {
	private Main owner;

	MainDeleteDialogListener(Main owner) {
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialog, int which) {
		Main.sCloudApi.deleteNode(this.owner.selectedFile);
		// With an empty folderStack, pathToRemove keeps whatever value it already had.
		if (this.owner.folderStack.size() > 0) {
			this.owner.pathToRemove = ((CloudFile) this.owner.folderStack.get(0)).getTeamspaceKey();
		}
		// The two branches differ only in the action recorded.
		if (this.owner.selectedIsFile) {
			this.owner.currentAction = ActionType.Action_Delete_File;
			this.owner.showLoadingDialog();
		}

		else {
			this.owner.currentAction = ActionType.Action_Delete_Folder;
			this.owner.showLoadingDialog();
		}
	}
}
