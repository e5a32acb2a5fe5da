/*
 * Activity that lays out one folder's images in a grid. onCreate builds one FileInfo2 and one
 * ListItemData per image, shows a loading dialog and asks DataManager for each thumbnail URI, and
 * replies with 129 fill in the cell urls. Message 109 opens ImageBrowser. Sharing is a chain of
 * messages: DIALOG_SHARE collects options, 20041 starts the link job, and its reply dismisses
 * DIALOG_SHARING. That dialog's listener posts 110 to show DIALOG_RESULT, and SEND_LINK opens an
 * app chooser. processMessage is the single switch for all of them.
 */
package com.pelsavio.safesync.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.Toast;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.api.FileInfo2;
import com.pelsavio.safesync.task.DataManager;
import com.pelsavio.safesync.task.JobPayload;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Grid of the images of one cloud folder. The intent carries three parallel lists, one entry per
 * image: "uris" (node uri), "formats" (formatsURI, for the thumbnail) and "sharing" (sharingURI,
 * for share links). A tap opens ImageBrowser at that image; a long press offers a share link.
 */
public class ImageList extends Activity {

	private static final int DIALOG_LOADING = 1;
	private static final int DIALOG_SHARING = 2;
	private static final int DIALOG_SHARE = 3;
	private static final int DIALOG_RESULT = 4;
	private static final int MENU_SHARE = 1;
	/** Queued by the result dialog; sends the link with another app. */
	private static final int SEND_LINK = 111;

	/**
	 * Shared statically with the listener and handler classes. Each onCreate replaces it and gives
	 * it to both DataManager and ThumbnailLoader.
	 */
	static Handler handler = null;
	/** Set while the activity goes away, so the dialogs' dismiss listeners only reset. */
	static boolean dismissing = false;
	/**
	 * Flag for the sharing progress dialog, paired with dismissing.
	 */
	static boolean secondDismissing = false;

	GridItemAdapter adapter;
	boolean itemClicked = false;
	boolean itemShared = false;
	int itemCount = 0;
	boolean pendingRefresh = false;
	boolean confirmed = false;
	/**
	 * Holds the SEND_LINK message built from a successful share, and is null after a failed one.
	 */
	Message pendingMessage = null;
	Message message = null;
	EditText passwordInput;
	CheckBox passwordCheck;
	CheckBox expiresCheck;
	DatePicker datePicker;
	/**
	 * Seeds the date picker with the date when the activity was created.
	 */
	Calendar calendar = Calendar.getInstance();
	long shareExpires = 0;

	/** FileInfo2 of each image; fetchThumbnailUri fills in their thumbnail URIs. */
	private ArrayList nodes = new ArrayList();
	/** ListItemData of each cell: index, url = thumbnail URI, type, shared. */
	private ArrayList gridItems = new ArrayList();
	private boolean loadingShown = false;
	/**
	 * Grid position chosen from the context menu. nodes and gridItems share positions, so it
	 * indexes both.
	 */
	private int sharePosition = 0;
	/**
	 * Name of the running share job, which tells its reply apart from thumbnail failures. It is
	 * null when no share is running.
	 */
	private String shareJob = null;
	/**
	 * Link text from the last share, or null after a failure. DIALOG_RESULT picks its message and
	 * buttons by it.
	 */
	private String shareResult = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_list);
		handler = new ImageListHandler(this);
		DataManager.setHandler(handler);
		ThumbnailLoader.firstLoadPending = true;
		ThumbnailLoader.setHandler(handler);

		ArrayList uris = getIntent().getStringArrayListExtra("uris");
		ArrayList formats = getIntent().getStringArrayListExtra("formats");
		ArrayList sharing = getIntent().getStringArrayListExtra("sharing");
		// The three extras are read in step by index, so each must be present and at least as long
		// as uris.
		for (int i = 0; i < uris.size(); i++) {
			FileInfo2 node = new FileInfo2();
			node.setUri((String) uris.get(i));
			node.setFormatsUri((String) formats.get(i));
			node.setSharingUri((String) sharing.get(i));
			nodes.add(node);
			ListItemData item = new ListItemData();
			// The index ties the cell to its position in nodes.
			item.setIndex(i);
			item.setType("image");
			gridItems.add(item);
		}

		GridView grid = (GridView) findViewById(R.id.image_grid);
		grid.setEmptyView(findViewById(R.id.empty));
		adapter = new GridItemAdapter(this, gridItems);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new ImageListItemClickListener(this));
		grid.setOnItemLongClickListener(new ImageListItemLongClickListener(this));
		registerForContextMenu(grid);

		// An empty folder gets no dialog, because no thumbnail reply would come to close it.
		if (nodes.size() > 0) {
			loadingShown = true;
			showDialog(DIALOG_LOADING);
		}
		for (int i = 0; i < nodes.size(); i++) {
			// Each request answers through the handler, with 129 on success or another code on
			// failure; processMessage takes both.
			DataManager.fetchThumbnailUri((FileInfo2) nodes.get(i));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// ImageBrowser took the job results while it was shown.
		DataManager.setHandler(handler);
		// reopenList clears the flag, so the refresh happens only once.
		if (pendingRefresh)
			reopenList();
	}

	@Override
	protected void onDestroy() {
		dismissing = true;
		secondDismissing = true;
		super.onDestroy();
	}

	/**
	 * Closes the loading dialog if it is up. Its dismiss listener then resets it, or reopens the
	 * list when a refresh is pending.
	 */
	void closeLoading() {
		if (loadingShown) {
			loadingShown = false;
			dismissDialog(DIALOG_LOADING);
		}
	}

	/** Takes the job results back and redraws the grid. */
	void reopenList() {
		pendingRefresh = false;
		DataManager.setHandler(handler);
		adapter.notifyDataSetChanged();
	}

	static void resetFirstDialog() {
		dismissing = false;
	}

	static void resetSecondDialog() {
		secondDismissing = false;
	}

	void showExpiresError() {
		Toast.makeText(this, R.string.share_expires_invalid, Toast.LENGTH_SHORT).show();
	}

	/** The share options are queued as 20041; the progress dialog stays until the result. */
	void onShareRequested() {
		showDialog(DIALOG_SHARING);
	}

	/**
	 * Dispatches on msg.what. Any code not listed falls to default, which uses the job name to
	 * tell share replies from thumbnail failures.
	 */
	void processMessage(Message msg) {
		switch (msg.what) {
		case 109: {
			Intent intent = new Intent(this, ImageBrowser.class);
			// The browser receives the same three lists, plus the tapped index from arg1.
			intent.putExtras(getIntent());
			intent.putExtra("index", msg.arg1);
			startActivity(intent);
			break;
		}
		case 108:
			// The first thumbnail is being loaded: the grid is ready.
			closeLoading();
			break;
		case 129: {
			// The payload's FileInfo2 must be one of nodes, because its position selects the cell
			// to update.
			FileInfo2 node = (FileInfo2) ((JobPayload) msg.obj).getData();
			((ListItemData) gridItems.get(nodes.indexOf(node))).setUrl(node.thumbnailUri);
			adapter.notifyDataSetChanged();
			break;
		}
		case 20041: {
			Bundle data = msg.getData();
			// Password and expiry come from the message Bundle. The returned job name is kept so
			// the reply can be matched.
			shareJob = DataManager.requestShareLink((FileInfo2) nodes.get(sharePosition),
					data.getString("password"), data.getString("expires"));
			break;
		}
		case 110:
			// removeDialog makes onCreateDialog rebuild the result dialog, so it shows the current
			// shareResult and not a cached one.
			removeDialog(DIALOG_RESULT);
			showDialog(DIALOG_RESULT);
			break;
		case SEND_LINK: {
			Intent send = new Intent(Intent.ACTION_SEND);
			send.setType("text/plain");
			send.putExtra(Intent.EXTRA_TEXT, (String) msg.obj);
			// The link is the plain-text body, and the chooser lets the user pick the app.
			startActivity(Intent.createChooser(send, getString(R.string.share_link_title)));
			break;
		}
		default: {
			// A thumbnail URI job failed (130, 10001...): its cell stays empty, the grid is ready.
			JobPayload payload = (JobPayload) msg.obj;
			// A null payload, or one not from the share job, counts as a thumbnail failure. While
			// no share is running, shareJob is null and every named reply takes this branch.
			if (payload == null || !payload.getName().equals(shareJob)) {
				closeLoading();
				break;
			}
			// 32 is the link; any other result of the share job is a failure (33, 37, 51, 10024,
			// 10025, 10001...).
			shareJob = null;
			if (msg.what == 32) {
				shareResult = (String) payload.getData();
				((ListItemData) gridItems.get(sharePosition)).setShared(true);
				adapter.notifyDataSetChanged();
				// SEND_LINK is only built here; the result dialog sends it later.
				pendingMessage = handler.obtainMessage(SEND_LINK, shareResult);
			} else {
				shareResult = null;
				pendingMessage = null;
			}
			// The dismiss listener posts 110, which shows the result.
			dismissDialog(DIALOG_SHARING);
		}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Every cell gets the same single share entry.
		menu.add(0, MENU_SHARE, 0, R.string.share);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_SHARE) {
			// The menu info position is the grid position, so it indexes nodes and gridItems
			// directly.
			sharePosition = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
			showDialog(DIALOG_SHARE);
			return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Each id is built once and cached by showDialog, except DIALOG_RESULT, which
		// processMessage removes before each show.
		switch (id) {
		case DIALOG_LOADING: {
			ProgressDialog loading = new ProgressDialog(this);
			loading.setMessage(getString(R.string.loading));
			loading.setOnDismissListener(new ImageListDismissListener(this));
			return loading;
		}
		case DIALOG_SHARING: {
			ProgressDialog sharing = new ProgressDialog(this);
			sharing.setMessage(getString(R.string.loading));
			// Not cancelable: it closes only when the share reply arrives.
			sharing.setCancelable(false);
			sharing.setOnDismissListener(new ImageListSecondDismissListener(this));
			return sharing;
		}
		case DIALOG_SHARE: {
			View view = LayoutInflater.from(this).inflate(R.layout.share_link, null);
			passwordCheck = (CheckBox) view.findViewById(R.id.share_password_check);
			passwordInput = (EditText) view.findViewById(R.id.share_password);
			expiresCheck = (CheckBox) view.findViewById(R.id.share_expiry_check);
			datePicker = (DatePicker) view.findViewById(R.id.share_expiry_date);
			passwordCheck.setOnCheckedChangeListener(new ImageListPasswordCheckListener(this));
			passwordInput.setOnTouchListener(new ImageListTouchListener(this));
			passwordInput.setEnabled(false);
			expiresCheck.setOnCheckedChangeListener(new ImageListExpiryCheckListener(this));
			datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH), new ImageListDateChangedListener(this));
			datePicker.setEnabled(false);
			return new AlertDialog.Builder(this).setTitle(R.string.share_link_title).setView(view)
					.setPositiveButton(R.string.ok, new ImageListExpiryListener(this))
					.setNegativeButton(R.string.cancel, new ImageListShowingListener(this)).create();
		}
		case DIALOG_RESULT: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.share_link_title);
			// With a link, the positive button sends it and the negative one closes the dialog.
			// Without one, a single OK reports the failure.
			if (shareResult != null) {
				builder.setMessage(getString(R.string.share_link_copied, shareResult))
						.setPositiveButton(R.string.photos_send, new ImageListConfirmListener(this))
						.setNegativeButton(R.string.ok, new ImageListDialogNoOpListener(this));
			} else {
				builder.setMessage(R.string.photos_share_failed)
						.setPositiveButton(R.string.ok, new ImageListConfirmListener(this));
			}
			return builder.create();
		}
		}
		return null;
	}
}
