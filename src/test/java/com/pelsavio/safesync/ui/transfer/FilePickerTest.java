/*
 * Drives LocalFileList, the upload picker, in two modes. Without a Type extra it browses the SD
 * card's folder tree. With Type 1 it shows a flat list of images read from a ContentProvider
 * registered under the MediaStore authority. Ticks survive moving between folders. The OK button
 * returns the ticked files as FileInfo parcelables under SelectItems with the Dst extra copied
 * into each one, or returns RESULT_CANCELED when nothing is ticked, and in both cases the picker
 * finishes.
 */
package com.pelsavio.safesync.ui.transfer;

import static com.pelsavio.safesync.ui.transfer.Screens.row;
import static com.pelsavio.safesync.ui.transfer.Screens.tap;
import static com.pelsavio.safesync.ui.transfer.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.model.FileInfo;
import com.pelsavio.safesync.ui.LocalFileList;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

/** Job 3, the local file picker. */
@RunWith(RobolectricTestRunner.class)
public class FilePickerTest {
	/**
	 * Passed in as Dst; every returned item must carry this value unchanged.
	 */
	private static final String DST = "http://127.0.0.1:8731/api/v1/:home:rootfolder/Photos/";
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void ticksFilesAcrossFoldersAndReturnsThemForUpload() throws Exception {
		File sd = Screens.start(tmp.newFolder("sd"));
		// lost.dir and .safesync4tmp are created but only two rows are expected, so the list must
		// hide both and leave DCIM and doc.pdf.
		new File(sd, "lost.dir").mkdirs();
		new File(sd, ".safesync4tmp").mkdirs();
		new File(sd, "DCIM").mkdirs();
		Files.write(new File(sd, "DCIM/p1.jpg").toPath(), new byte[] { 1, 2 });
		Files.write(new File(sd, "doc.pdf").toPath(), new byte[] { 3 });
		LocalFileList picker = Robolectric.buildActivity(LocalFileList.class, new Intent().putExtra("Dst", DST)).setup().get();
		ListView list = picker.getListView();
		TextView title = picker.findViewById(R.id.title_tip);
		assertEquals("SD Card", title.getText().toString());
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("DCIM", text(row(list, 0), R.id.item_name));
		// Folder rows have no tick box.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.item_check).getVisibility());

		// Ticks doc.pdf (row 1) first, then enters DCIM.
		tap(list, 1);
		tap(list, 0);
		assertEquals("DCIM", title.getText().toString());
		tap(list, 0);
		assertTrue(ticked(list, 0));
		// The back key goes up one folder instead of closing the picker.
		picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("SD Card", title.getText().toString());
		// doc.pdf is still ticked after coming back up.
		assertTrue(ticked(list, 1));

		picker.findViewById(R.id.upload_multi_ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		ArrayList<FileInfo> chosen = shadowOf(picker).getResultIntent().getParcelableArrayListExtra("SelectItems");
		// Sorted by name so that the checks do not depend on the order of the result: doc.pdf
		// comes before p1.jpg.
		chosen.sort(Comparator.comparing((FileInfo f) -> f.name));
		assertEquals(2, chosen.size());
		assertEquals(new File(sd, "doc.pdf").getPath(), chosen.get(0).path);
		// The type is derived from the file's extension.
		assertEquals("pdfdocument", chosen.get(0).type);
		assertEquals(new File(sd, "DCIM/p1.jpg").getPath(), chosen.get(1).path);
		assertEquals("image", chosen.get(1).type);
		assertEquals(DST, chosen.get(0).dstPath);
		assertEquals(DST, chosen.get(1).dstPath);
		assertTrue(picker.isFinishing());
	}

	@Test
	public void listsImagesAndCancelsWhenNothingIsTicked() throws Exception {
		File sd = Screens.start(tmp.newFolder("sd"));
		File photo = new File(sd, "p1.jpg");
		Files.write(photo.toPath(), new byte[] { 1 });
		MatrixCursor rows = new MatrixCursor(new String[] { "_data", "_display_name", "_size", "date_modified" });
		rows.addRow(new Object[] { photo.getPath(), "p1.jpg", 1L, 1700000000L });
		// A row with no _data path must be skipped, so only p1.jpg is listed.
		rows.addRow(new Object[] { null, "gone.jpg", 1L, 1700000000L });
		// Sends the content resolver's queries for the MediaStore authority to MediaProvider.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaProvider(rows));
		LocalFileList picker = Robolectric.buildActivity(LocalFileList.class,
				new Intent().putExtra("Type", 1).putExtra("Dst", DST)).setup().get();
		ListView list = picker.getListView();
		assertEquals("Images", ((TextView) picker.findViewById(R.id.title_tip)).getText().toString());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("p1.jpg", text(row(list, 0), R.id.item_name));

		tap(list, 0);
		assertTrue(ticked(list, 0));
		// A second tap on the same row removes the tick.
		tap(list, 0);
		assertFalse(ticked(list, 0));
		picker.findViewById(R.id.upload_multi_ok).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
		assertTrue(picker.isFinishing());
	}

	/** The tick on the row the list shows. */
	private static boolean ticked(ListView list, int position) {
		// Idles 100 ms so that posted tick changes apply, then reads the list's laid-out child at
		// that position.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return ((CheckBox) list.getChildAt(position).findViewById(R.id.item_check)).isChecked();
	}

	/** A provider that answers every query with the given rows: the media store as a device fills it. */
	public static final class MediaProvider extends ContentProvider {
		/**
		 * The same cursor object is handed out for every query, whatever the uri, projection or
		 * selection.
		 */
		private final Cursor rows;

		public MediaProvider(Cursor rows) {
			this.rows = rows;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return rows;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
