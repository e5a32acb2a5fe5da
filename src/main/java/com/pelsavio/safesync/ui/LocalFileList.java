/*
 * Android list screen for choosing local files to upload. Depending on the "Type" int extra, it
 * either browses the external storage folder tree from its root or lists images, audio or video
 * from the media store. Rows are FileListItem objects in fileItems, drawn by FileCheckboxAdapter.
 * Tapping a folder opens it and saves the current title and scroll position so the back key can
 * restore them. Tapping a readable file toggles it in checkedFiles, tagged with the "Dst" extra as
 * its destination. onCreate must finish setup before clicks or key presses, since it builds the
 * adapter and views and sets sdCardRoot.
 */
package com.pelsavio.safesync.ui;

import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.model.FileInfo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Stack;

public class LocalFileList extends ListActivity {

	/**
	 * Title bar texts, one per listing mode chosen in onCreate.
	 */
	private static final String SDCardTitle = "SD Card";
	private static final String imageTitle = "Images";
	private static final String audioTitle = "Audios";
	private static final String videoTitle = "Videos";

	private File sdCardRoot = null;
	/**
	 * Shared with the adapter by reference, so it is cleared and refilled in place and the adapter
	 * is notified, never replaced.
	 */
	private ArrayList fileItems = new ArrayList();
	private FileCheckboxAdapter adapter;
	private ListView listView;
	/**
	 * Maps a file path to its FileInfo; it outlives folder changes, so showFiles can re-mark files
	 * that were checked before the user left and came back.
	 */
	HashMap checkedFiles = new HashMap();
	private TextView titleTextView;
	/**
	 * Pushed together with positionStack on entering a folder and popped together on back, so both
	 * stacks must keep the same depth.
	 */
	private Stack titleStack = new Stack();
	private Stack positionStack = new Stack();
	private String destinationPath;
	private File currentDirectory = null;
	private Button uploadOkButton;
	private Button uploadCancelButton;

	private FileNameComparator fileComparator = new FileNameComparator();

	/**
	 * Twelve-hour clock with an AM/PM marker, used for both media and folder rows.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy/MM/dd hh:mm a");

	/**
	 * Takes the text after the last dot and matches it case-insensitively, so "Report.DOCX" splits
	 * into "Report" and "DOCX" and gives "microsoftworddocument"; a name with no dot is matched
	 * whole, and unknown extensions stay "default".
	 */
	public static String getFileType(File file) {
		String type = "default";
		String[] parts = file.getName().split("\\.");
		if (parts.length > 0) {
			String extend = parts[parts.length - 1];
			if (extend.equalsIgnoreCase("txt")) {
				type = "text";
			} else if (extend.equalsIgnoreCase("doc")
					|| extend.equalsIgnoreCase("docx")) {
				type = "microsoftworddocument";
			} else if (extend.equalsIgnoreCase("ppt")
					|| extend.equalsIgnoreCase("pptx")) {
				type = "microsoftpowerpointpresentation";
			} else if (extend.equalsIgnoreCase("xls")
					|| extend.equalsIgnoreCase("xlsx")) {
				type = "microsoftexcelworkbook";
			} else if (extend.equalsIgnoreCase("gif")
					|| extend.equalsIgnoreCase("jpg")
					|| extend.equalsIgnoreCase("png")
					|| extend.equalsIgnoreCase("jpeg")
					|| extend.equalsIgnoreCase("bmp")) {
				type = "image";
			} else if (extend.equalsIgnoreCase("mp3")
					|| extend.equalsIgnoreCase("WMA")
					|| extend.equalsIgnoreCase("ogg")
					|| extend.equalsIgnoreCase("WAV")
					|| extend.equalsIgnoreCase("aac")) {
				type = "audio";
			} else if (extend.equalsIgnoreCase("mp4")
					|| extend.equalsIgnoreCase("avi")
					|| extend.equalsIgnoreCase("MPEG")
					|| extend.equalsIgnoreCase("MPG")
					|| extend.equalsIgnoreCase("RMVB")
					|| extend.equalsIgnoreCase("RA")
					|| extend.equalsIgnoreCase("RM")
					|| extend.equalsIgnoreCase("MOV")
					|| extend.equalsIgnoreCase("QT")
					|| extend.equalsIgnoreCase("ASF")
					|| extend.equalsIgnoreCase("WMV")
					|| extend.equalsIgnoreCase("3gp")) {
				type = "video";
			} else if (extend.equalsIgnoreCase("pdf")) {
				type = "pdfdocument";
			} else if (extend.equalsIgnoreCase("htm")
					|| extend.equalsIgnoreCase("html")
					|| extend.equalsIgnoreCase("asp")
					|| extend.equalsIgnoreCase("php")
					|| extend.equalsIgnoreCase("jsp")
					|| extend.equalsIgnoreCase("xml")) {
				type = "webpage";
			}
		} else {
			type = "default";
		}
		return type;
	}

	/**
	 * Fills the list from a media store query; the column indexes used below follow the projection
	 * order of path, display name, size and modification date, with rows sorted by display name.
	 */
	private void loadMediaList(Uri uri) {
		ContentResolver cr = this.getContentResolver();
		Cursor cursor = cr.query(uri, new String[] { MediaStore.MediaColumns.DATA,
				MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE,
		        MediaStore.MediaColumns.DATE_MODIFIED }, null, null, MediaStore.MediaColumns.DISPLAY_NAME + " ASC");
		// A null cursor leaves the current rows untouched.
		if (null == cursor) {
			return;
		}
		fileItems.clear();
		while (cursor.moveToNext()) {
			// Rows without a file path are skipped.
			if (!cursor.isNull(0)) {
				FileListItem fileItem = new FileListItem();
				fileItem.setPath(cursor.getString(0));
				fileItem.setName(cursor.getString(1));
				fileItem.setSize(Formatter.formatFileSize(
				        this.getApplicationContext(), cursor.getLong(2)));
				// DATE_MODIFIED is stored in seconds
				Date date = new Date(cursor.getLong(3) * 1000l);
				fileItem.setDate(dateFormat.format(date));
				// Compared by reference against the same constants onCreate passes in, so any
				// other uri falls through to "audio".
				if (uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI) {
					fileItem.setType("image");
				} else if (uri == MediaStore.Video.Media.EXTERNAL_CONTENT_URI) {
					fileItem.setType("video");
				} else {
					fileItem.setType("audio");
				}
				fileItems.add(fileItem);
			}
		}
		adapter.notifyDataSetChanged();
		cursor.close();
	}

	/**
	 * A null array, which File.listFiles returns for a folder it cannot list, keeps the old rows
	 * on screen.
	 */
	private void showFiles(File[] files) {
		if (null == files) {
			return;
		}
		fileItems.clear();
		// Sorting happens before the skip filter, so hidden entries never affect the order of the
		// rest.
		Arrays.sort(files, fileComparator);
		for (File file : files) {
			FileListItem fileItem = new FileListItem();
			// Skip system and app-internal folders
			if (file.getName().equalsIgnoreCase("lost.dir")
					|| file.getName().equalsIgnoreCase(".humyo")
					|| file.getName().equalsIgnoreCase(".safesync")
					|| file.getName().equalsIgnoreCase(".safesync4tmp")
					|| file.getName().equalsIgnoreCase("humyo")
					|| file.getName().equalsIgnoreCase("safesync")) {
				continue;
			}
			fileItem.setName(file.getName());
			if (file.isDirectory()) {
				fileItem.setType("folder");
			} else {
				fileItem.setType(getFileType(file));
				// Only plain files can carry a check mark; folders are never checked.
				if (checkedFiles.containsKey(file.getPath())) {
					fileItem.setChecked(true);
				}
			}
			fileItem.setPath(file.getPath());
			fileItem.setSize(Formatter.formatFileSize(this.getApplicationContext(),
			        file.length()));
			fileItem.setDate(dateFormat.format(file.lastModified()));
			fileItems.add(fileItem);
		}
		// Guards against a call made before onCreate has created the adapter.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * A read-only mount also counts as ready; the storage root is looked up only the first time it
	 * is needed.
	 */
	private boolean isExternalStorageReady() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)
				|| state.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
			if (sdCardRoot == null) {
				sdCardRoot = Environment.getExternalStorageDirectory();
			}
			return true;
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!isExternalStorageReady()) {
			Toast.makeText(this.getApplicationContext(), R.string.no_sdcard,
			        Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Intent intent = getIntent();
			if (null == intent) {
				finish();
			} else {
				// Custom title features must be requested before setContentView, or Android
				// throws.
				this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
				setContentView(R.layout.file_list_multi);
				this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				        R.layout.title);
				listView = this.getListView();
				listView.setEmptyView(this.findViewById(R.id.empty));
				adapter = new FileCheckboxAdapter(this, fileItems);
				this.setListAdapter(adapter);
				titleTextView = (TextView) this.findViewById(R.id.title_tip);
				titleTextView.setVisibility(View.VISIBLE);
				uploadOkButton = (Button) findViewById(R.id.upload_multi_ok);
				uploadOkButton.setOnClickListener(new SelectConfirmListener(
				        this));
				uploadCancelButton = (Button) findViewById(R.id.upload_multi_cancel);
				uploadCancelButton
				        .setOnClickListener(new CancelClickListener(this));
				// 1 lists images, 2 audio, 3 video; anything else, including a missing extra (-1),
				// browses the storage root.
				int type = intent.getIntExtra("Type", -1);
				destinationPath = intent
				        .getStringExtra("Dst");
				switch (type) {
				case 1:
					loadMediaList(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					titleTextView.setText(imageTitle);
					break;
				case 2:
					loadMediaList(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
					titleTextView.setText(audioTitle);
					break;
				case 3:
					loadMediaList(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
					titleTextView.setText(videoTitle);
					break;
				default:
					// Only the folder mode sets currentDirectory, so in media modes it stays null
					// and back simply closes the screen.
					currentDirectory = sdCardRoot;
					showFiles(sdCardRoot.listFiles());
					titleTextView.setText(SDCardTitle);
					break;
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back moves up one level unless the current folder has the same name as the root. For
		// example, from /sdcard/DCIM/Camera it returns to DCIM, restoring the title and scroll
		// position saved on entry.
		if (keyCode == KeyEvent.KEYCODE_BACK && currentDirectory != null
		        && !currentDirectory.getName().equalsIgnoreCase(sdCardRoot.getName())) {
			currentDirectory = currentDirectory.getParentFile();
			showFiles(currentDirectory.listFiles());
			titleTextView.setText((CharSequence) titleStack.pop());
			listView.setSelection(((Integer) positionStack.pop()).intValue());
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		// Storage is checked again because it may have been unmounted since onCreate.
		File newFile = null;
		if (!isExternalStorageReady()) {
			Toast.makeText(this.getApplicationContext(), R.string.no_sdcard,
			        Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		FileListItem fileItem = (FileListItem) fileItems.get(position);
		String filePath = fileItem.getPath();
		newFile = new File(filePath);
		if (newFile.isDirectory()) {
			if (newFile.canRead()) {
				titleStack.push(titleTextView.getText());
				// Saves the scroll offset of the folder being left so that onKeyDown can return to
				// it.
				positionStack.push(listView.getFirstVisiblePosition());
				currentDirectory = newFile;
				showFiles(newFile.listFiles());
				// A newly opened folder starts scrolled to the top.
				listView.setSelectionAfterHeaderView();
				titleTextView.setText(newFile.getName());
			} else {
				Toast.makeText(this, "Can't Read!", Toast.LENGTH_SHORT).show();
			}
		} else if (newFile.canRead()) {
			// The check state is stored both in the row item and in checkedFiles, and the two are
			// kept in step here.
			synchronized (checkedFiles) {
				if (fileItem.isChecked()) {
					checkedFiles.remove(filePath);
					fileItem.setChecked(false);
					listView.setItemChecked(position, false);
				} else {
					// The destination path is copied onto the FileInfo so each checked file
					// carries where it should be uploaded.
					FileInfo info = fileItem.getInfo();
					info.dstPath = destinationPath;
					checkedFiles.put(filePath, info);
					fileItem.setChecked(true);
					listView.setItemChecked(position, true);
				}
			}
			// The list has switched the position already, so the row is bound again here.
			adapter.notifyDataSetChanged();
		} else {
			Toast.makeText(this, "Can't Read!", Toast.LENGTH_SHORT).show();
		}
	}
}
