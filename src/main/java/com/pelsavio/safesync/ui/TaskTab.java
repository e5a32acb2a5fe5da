/*
 * Activity that lists queued uploads and downloads with their progress, switching one ListView
 * between two TransferProgressAdapter instances. It binds to FileService in onCreate and unbinds
 * in onDestroy when bound. The update methods take a list position from msg.arg1 and change that
 * entry's progress or label. uploadMode picks which list clearTasks and refreshView act on, and
 * the clear button is enabled only when that list has entries. Dialog 1 confirms a cancel, dialog
 * 2 picks a clear type, and dialog 3 is the paused-queue notice.
 */
package com.pelsavio.safesync.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.model.FileInfo;
import com.pelsavio.safesync.service.FileService;

import java.util.ArrayList;

public class TaskTab extends Activity {
	static final String tag = TaskTab.class.getSimpleName();
	ListView listView;
	ImageButton uploadButton;
	ImageButton downloadButton;
	private ImageButton clearButton;
	TextView emptyView;
	TextView modeText;
	TransferProgressAdapter uploadAdapter;
	TransferProgressAdapter downloadAdapter;
	int selectedPosition = -1;

	/**
	 * Starts at 0, the item pre-checked in the clear-type dialog.
	 */
	int dialogChoice = 0;

	/**
	 * Hold FileInfoItem entries. Handler messages address them by their position, passed in msg.arg1.
	 */
	ArrayList uploadList = new ArrayList();
	ArrayList downloadList = new ArrayList();
	/**
	 * Starts true, in line with the upload adapter set in onCreate and the disabled upload button.
	 */
	boolean uploadMode = true;

	int uploadScrollPos = 0;
	int downloadScrollPos = 0;
	/**
	 * service stays null until it is set elsewhere; bound is checked before service use in
	 * clearTasks' full-clear branches and in onDestroy.
	 */
	FileService service = null;
	boolean bound = false;

	private ServiceConnection connection = new TaskTabServiceConnection(this);

	Handler handler = new TaskTabHandler(this);

	/**
	 * Sets the progress of the upload entry at msg.arg1 to msg.arg2.
	 */
	void updateUploadProgress(Message msg) {
		int index = msg.arg1;
		int progress = msg.arg2;
		// Positions at or past the end are dropped: with 3 uploads, arg1 = 3 does nothing, while
		// arg1 = 2 updates the third entry.
		if (uploadList.size() > index) {
			((FileInfoItem) uploadAdapter.getItem(index)).progress = progress;
			uploadAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * The new item becomes the last position, and the list is redrawn once.
	 */
	void addDownloadItem(FileInfo info) {
		FileInfoItem item = new FileInfoItem(info);
		downloadList.add(item);
		downloadAdapter.notifyDataSetChanged();
	}

	/**
	 * Appends every entry in order and redraws once at the end; any element that is not a FileInfo
	 * throws ClassCastException.
	 */
	void addUploadItems(ArrayList list) {
		for (FileInfo info : (ArrayList<FileInfo>) list) {
			FileInfoItem item = new FileInfoItem(info);
			uploadList.add(item);
		}
		uploadAdapter.notifyDataSetChanged();
	}

	/**
	 * Appends rather than replaces, so calling it twice duplicates entries.
	 */
	void loadTasks(ArrayList uploads, ArrayList downloads) {
		for (FileInfo info : (ArrayList<FileInfo>) uploads) {
			FileInfoItem item = new FileInfoItem(info);
			uploadList.add(item);
		}
		uploadAdapter.notifyDataSetChanged();
		for (FileInfo info : (ArrayList<FileInfo>) downloads) {
			FileInfoItem item = new FileInfoItem(info);
			downloadList.add(item);
		}
		downloadAdapter.notifyDataSetChanged();
		// only downloads are queued, so show them
		if (uploads.size() == 0 && downloads.size() > 0) {
			// performClick runs the download button's listener, so the switch goes through the
			// same path as a user tap.
			downloadButton.performClick();
		}
	}

	/**
	 * Enables clear only when the list for the current mode has entries; upload mode with 0
	 * uploads and 5 downloads leaves it disabled.
	 */
	final void refreshView() {
		if ((uploadMode && uploadList.size() > 0)
				|| (!uploadMode && downloadList.size() > 0))
			clearButton.setEnabled(true);
		else
			clearButton.setEnabled(false);
	}

	/**
	 * Sets the label of the upload entry at msg.arg1 from msg.obj, which must be a String, using
	 * the same bounds check as the progress updates.
	 */
	void updateUploadStatus(Message msg) {
		int index = msg.arg1;
		if (uploadList.size() > index) {
			((FileInfoItem) uploadAdapter.getItem(index)).label = (String) msg.obj;
			uploadAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Same as updateUploadProgress, but against the download list.
	 */
	void updateDownloadProgress(Message msg) {
		int index = msg.arg1;
		int progress = msg.arg2;
		if (downloadList.size() > index) {
			((FileInfoItem) downloadAdapter.getItem(index)).progress = progress;
			downloadAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Changes the text only while the service reports a running task, otherwise the current text
	 * stays; service must be set before this is called.
	 */
	void updateModeText() {
		if (service.isTaskRunning()) {
			if (uploadMode) {
				modeText.setText(getString(R.string.upload_mode));
			} else {
				modeText.setText(getString(R.string.download_mode));
			}
		}
	}

	/**
	 * which is the clear-type choice. 0 removes the finished entries from the current list and
	 * calls the service's cancel-all for that direction. Any other value empties the list through
	 * its adapter and, when bound, clears the service's queue. The which == 0 branches call
	 * service without checking bound, so service must be set.
	 */
	void clearTasks(int which) {
		if (uploadMode) {
			if (which == 0) {
				// the finished tasks are at the head of the list
				for (int index = service.getFinishedUploadCount() - 1; index >= 0; index--) {
					// Removing from the highest index down keeps lower indices in place; with 2
					// finished tasks it removes index 1 and then index 0.
					uploadList.remove(index);
				}
				uploadAdapter.notifyDataSetChanged();
				service.cancelAllUploads();
			} else {
				uploadAdapter.clear();
				if (bound) {
					service.clearUploads();
				}
			}
		} else if (which == 0) {
			// Same head-first removal as for uploads, counted from the finished downloads.
			for (int index = service.getFinishedDownloadCount() - 1; index >= 0; index--) {
				downloadList.remove(index);
			}
			downloadAdapter.notifyDataSetChanged();
			service.cancelAllDownloads();
		} else {
			downloadAdapter.clear();
			if (bound) {
				service.clearDownloads();
			}
		}
		// Runs last so the clear button reflects the list after clearing.
		refreshView();
	}

	void updateDownloadStatus(Message msg) {
		int index = msg.arg1;
		if (downloadList.size() > index) {
			((FileInfoItem) downloadAdapter.getItem(index)).label = (String) msg.obj;
			downloadAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Shows the pause tip, then shows dialog 3 if either list holds more entries than the service
	 * counts as finished.
	 */
	void onQueuePaused() {
		modeText.setText(getString(R.string.queue_pause_tip));
		// Example: 4 downloads with 4 finished and 2 uploads with 1 finished still shows the
		// dialog.
		if (service.getFinishedDownloadCount() < downloadList.size()
				|| service.getFinishedUploadCount() < uploadList.size()) {
			showDialog(3);
		}
	}

	/**
	 * Builds both adapters over their lists, shows the upload list, wires the three buttons and
	 * binds to FileService.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(tag, "TaskTab onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.task_tab);
		listView = (ListView) findViewById(R.id.wait_list);

		// Both adapters share the handler and differ in their backing list and final argument.
		uploadAdapter = new TransferProgressAdapter(this, uploadList, handler,
				4);
		downloadAdapter = new TransferProgressAdapter(this, downloadList,
				handler, 10);
		listView.setAdapter(uploadAdapter);
		listView.setFastScrollEnabled(true);

		emptyView = (TextView) findViewById(R.id.empty);
		listView.setEmptyView(emptyView);

		modeText = (TextView) findViewById(R.id.cur_mode);
		modeText.setText(getString(R.string.upload_mode));

		this.uploadButton = (ImageButton) findViewById(R.id.upload_btn);
		uploadButton.setOnClickListener(new TaskTabUploadClickListener(this));
		// The upload button starts disabled while the upload list is the one shown.
		uploadButton.setEnabled(false);

		this.downloadButton = (ImageButton) findViewById(R.id.download_btn);
		downloadButton
				.setOnClickListener(new TaskTabDownloadClickListener(this));

		clearButton = (ImageButton) findViewById(R.id.clear_btn);
		clearButton.setOnClickListener(new TaskTabShowDialogListener(this));
		// Runs once clearButton is assigned and sets it from the current list sizes.
		refreshView();

		// Binds through the application context, and onDestroy unbinds through that same context;
		// BIND_AUTO_CREATE creates the service if it is not running.
		Intent it = new Intent(this, FileService.class);
		it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		getApplicationContext().bindService(it, connection,
				Context.BIND_AUTO_CREATE);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Ids 1 to 3 each build an AlertDialog; any other id returns null.
		Dialog dialog = null;
		AlertDialog.Builder builder;

		switch (id) {
		case 1:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.cancel)
					.setMessage(R.string.task_cancel)
					.setPositiveButton(getString(R.string.ok),
							new TaskTabDeleteConfirmListener(this))
					.setNegativeButton(getString(R.string.cancel), null);
			dialog = builder.create();
			break;
		case 2:
			builder = new AlertDialog.Builder(this);
			// The OK button applies the choice through TaskTabDialogOkListener, and selection
			// changes go to TaskTabDialogSelectListener.
			builder.setTitle(R.string.clear_type)
					.setSingleChoiceItems(R.array.clear_select, 0,
							new TaskTabDialogSelectListener(this))
					.setPositiveButton(R.string.ok,
							new TaskTabDialogOkListener(this))
					.setNegativeButton(R.string.cancel, null);
			dialog = builder.create();
			break;

		case 3:
			builder = new AlertDialog.Builder(this);
			// Message only, with a single OK button that just closes it.
			builder.setMessage(R.string.queue_pause).setNeutralButton(
					getString(R.string.ok), null);
			dialog = builder.create();
			break;

		default:
			break;
		}

		return dialog;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.task_tab_menu, menu);

		return super.onCreateOptionsMenu(menu);
	}

	protected void onDestroy() {
		Log.d(tag, "TaskTab onDestroy");
		// checkFinished runs before unbinding, while the connection is still held.
		if (bound) {
			service.checkFinished();
			getApplicationContext().unbindService(connection);
		}
		super.onDestroy();
	}

	/**
	 * Always returns true, reporting every item as handled, including unknown ids.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case R.id.menu_log_out:
			// The logout dialog is built and shown directly, not through the showDialog ids.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.logout)
					.setMessage(R.string.setting_account_signout_message)
					.setPositiveButton(R.string.ok,
							new TaskTabRestartListener(this))
					.setNegativeButton(R.string.cancel,
							new TaskTabDialogNoOpListener(this)).show();
			break;
		case R.id.menu_help:
			intent = new Intent(getApplicationContext(), Help.class);
			startActivity(intent);
			break;
		case R.id.menu_about:
			intent = new Intent(getApplicationContext(), About.class);
			startActivity(intent);
			break;

		default:
			break;
		}

		return true;
	}

}
