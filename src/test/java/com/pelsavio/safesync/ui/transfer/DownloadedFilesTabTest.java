/*
 * Drives SDLocalFileList over a temporary folder set up as the mounted SD card, with FileService
 * bound through Screens. The first test covers listing, opening, rename, delete, folder creation,
 * navigation, the options menu and sign-out in one run, and each step builds on the files and
 * folder left by the step before. The second test mounts the card only after create and start, and
 * checks that resume does not finish the screen. Dialogs are reached as ShadowAlertDialog's latest
 * one, and the main looper is idled after each click so the screen's posted work runs before
 * assertions.
 */
package com.pelsavio.safesync.ui.transfer;

import static com.pelsavio.safesync.ui.transfer.Screens.idle;
import static com.pelsavio.safesync.ui.transfer.Screens.row;
import static com.pelsavio.safesync.ui.transfer.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.service.FileService;
import com.pelsavio.safesync.ui.About;
import com.pelsavio.safesync.ui.Help;
import com.pelsavio.safesync.ui.PreferenceSetting;
import com.pelsavio.safesync.ui.SDLocalFileList;
import com.pelsavio.safesync.ui.Welcome;
import com.pelsavio.safesync.util.AppConfig;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 2, the downloaded-files tab. */
@RunWith(RobolectricTestRunner.class)
public class DownloadedFilesTabTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Only the first test creates the service, so tearDown destroys it only when it exists.
	 */
	private ServiceController<FileService> service;

	@After
	public void tearDown() {
		if (service != null)
			service.destroy();
	}

	@Test
	public void browsesOpensRenamesDeletesCreatesAndSignsOut() throws Exception {
		File sd = Screens.start(tmp.newFolder("sd"));
		// The screen opens in the app's download folder under the card root.
		File home = new File(sd, AppConfig.downloadFolder);
		new File(home, "trip").mkdirs();
		Files.write(new File(home, "notes.txt").toPath(), "hello".getBytes("UTF-8"));
		service = Screens.fileService();
		SDLocalFileList screen = Robolectric.buildActivity(SDLocalFileList.class).setup().get();
		idle();
		ListView list = screen.getListView();
		TextView where = screen.findViewById(R.id.cur_folder);
		assertEquals(home.getAbsolutePath(), where.getText().toString());
		// Folders are listed before files, so trip comes before notes.txt.
		assertEquals("trip", text(row(list, 0), R.id.item_name));
		assertEquals("notes.txt", text(row(list, 1), R.id.item_name));

		// opening a file asks for a viewer of its type
		Screens.tap(list, 1);
		Intent view = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/*", view.getType());
		assertEquals(Uri.fromFile(new File(home, "notes.txt")), view.getData());

		// rename: the dialog is titled for a file and starts with its name
		screen.onContextItemSelected(contextItem(1, 1));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.rename_file), shadowOf(dialog).getTitle().toString());
		EditText name = dialog.findViewById(R.id.download_name);
		assertEquals("notes.txt", name.getText().toString());
		name.setText("todo.txt");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(new File(home, "todo.txt").isFile());
		assertEquals("todo.txt", text(row(list, 1), R.id.item_name));

		// delete, after the file's own question
		screen.onContextItemSelected(contextItem(2, 1));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(screen.getString(R.string.delete_file_msg), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(new File(home, "todo.txt").exists());
		// Only the trip folder remains.
		assertEquals(1, list.getAdapter().getCount());

		// create a folder; the same name again is refused
		createFolder(screen, "music");
		assertTrue(new File(home, "music").isDirectory());
		// music sorts ahead of trip, so it takes row 0.
		assertEquals("music", text(row(list, 0), R.id.item_name));
		createFolder(screen, "music");
		// A second folder with the same name is refused with a toast, whose text goes through the
		// same replacements the screen applies.
		assertEquals(toastText(screen, R.string.download_folder_error), ShadowToast.getTextOfLatestToast());

		// into a folder, open a web page there, up twice (to the card's root), then home
		Files.write(new File(home, "music/page.html").toPath(), "<p>hi</p>".getBytes("UTF-8"));
		// Entering music makes page.html its only row, row 0.
		Screens.tap(list, 0);
		assertEquals(new File(home, "music").getAbsolutePath(), where.getText().toString());
		Screens.tap(list, 0);
		assertEquals("text/html", shadowOf(screen).getNextStartedActivity().getType());
		// The first back goes from music to the download folder, and the second goes to the card
		// root.
		screen.findViewById(R.id.sd_back_btn).performClick();
		screen.findViewById(R.id.sd_back_btn).performClick();
		assertEquals(sd.getAbsolutePath(), where.getText().toString());
		screen.findViewById(R.id.sd_home_btn).performClick();
		assertEquals(home.getAbsolutePath(), where.getText().toString());
		// The home button also shows a hint toast.
		assertEquals(toastText(screen, R.string.homebutton_showhint), ShadowToast.getTextOfLatestToast());

		// the menu: settings (for a result), help, about, sign out
		ShadowActivity shadow = shadowOf(screen);
		shadow.clickMenuItem(R.id.menu_settings);
		ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
		assertEquals(PreferenceSetting.class.getName(), settings.intent.getComponent().getClassName());
		// The settings screen is started for a result with request code 263.
		assertEquals(263, settings.requestCode);
		shadow.clickMenuItem(R.id.menu_help);
		assertEquals(Help.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		shadow.clickMenuItem(R.id.menu_about);
		assertEquals(About.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		shadow.clickMenuItem(R.id.menu_log_out);
		// Sign-out asks for confirmation first, and the positive button confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent welcome = shadow.getNextStartedActivity();
		assertEquals(Welcome.class.getName(), welcome.getComponent().getClassName());
		// The flags must be exactly NEW_TASK and CLEAR_TOP, with no others.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, welcome.getFlags());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void cardMountedAfterTheTabWasBuiltLeavesItStanding() throws Exception {
		Screens.start(tmp.newFolder("sd"));
		// The card is unmounted while create and start run, and mounted again before resume.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		ActivityController<SDLocalFileList> tab = Robolectric.buildActivity(SDLocalFileList.class).create().start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		tab.resume();
		assertFalse(tab.get().isFinishing());
	}

	private static void createFolder(SDLocalFileList screen, String name) {
		screen.findViewById(R.id.sd_create_folder_btn).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.download_name)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static String toastText(SDLocalFileList screen, int id) {
		// Applies the product-name replacement first and then the URL placeholders, as the
		// expected toast text needs.
		return AppConfig.replaceUrlPlaceholders(AppConfig.replaceProductName(screen.getString(id)));
	}

	/** The long-press menu's item for the row at position. */
	private static MenuItem contextItem(int id, int position) {
		// The menu info carries the row position, with the id equal to it and no target view.
		// getMenuInfo is overridden so the screen can see which row was long-pressed.
		ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
	}
}
