/*
 * Applies a rename from Main's dialog: it reads renameInput, hides the keyboard, and only when the
 * name really changed does it request the cloud rename, clear the cached path prefix and show the
 * loading dialog.
 */
package com.pelsavio.safesync.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.inputmethod.InputMethodManager;

import com.pelsavio.safesync.api.CloudFile;

final class MainRenameDialogListener implements DialogInterface.OnClickListener {
	private Main owner;

	MainRenameDialogListener(Main owner) {
		this.owner = owner;
	}

	public final void onClick(DialogInterface dialog, int which) {
		// An empty entry, or one equal to renameOriginal when case is ignored (for example "notes"
		// against "Notes"), leaves the node unrenamed.
		String newName = this.owner
				.renameInput.getText().toString();

		// The keyboard is hidden on every click, even when no rename follows.
		InputMethodManager imm = (InputMethodManager) this.owner
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.owner
				.renameInput.getWindowToken(), 0);

		// rename only when the name was actually changed
		if (newName != null && newName.length() > 0
				&& !newName.equalsIgnoreCase(this.owner.renameOriginal)) {
			if (this.owner.folderStack.size() > 0) {
				this.owner.pathToRemove = ((CloudFile) this.owner.folderStack.get(0)).getTeamspaceKey();
			}
			// The action type is chosen from selectedIsFile before the rename request goes out.
			this.owner.currentAction = this.owner.selectedIsFile ? ActionType.Action_Rename_File
					: ActionType.Action_Rename_Folder;
			Main.sCloudApi.renameNode(this.owner.selectedFile, newName);
			// Runs after the rename request is issued and before the loading dialog appears.
			this.owner.removeCachedPathPrefix();
			this.owner.showLoadingDialog();
		}
	}
}
