/*
 * One long test walks TaskTab through the upload and download queues held by FileService, with a
 * local StorageServer on the other end. Going offline pauses the queues. Files are then queued
 * through onStartCommand the way the picker's result is sent. A waiting upload is cancelled after
 * a confirmation dialog. Coming back online runs the remaining uploads to the server, and finished
 * rows are removed one at a time and then with clear. Each step depends on the state left by the
 * ones before it, and waits on worker threads go through idleUntil.
 */
package com.pelsavio.safesync.ui.transfer;

import static com.pelsavio.safesync.ui.transfer.Screens.idle;
import static com.pelsavio.safesync.ui.transfer.Screens.idleUntil;
import static com.pelsavio.safesync.ui.transfer.Screens.row;
import static com.pelsavio.safesync.ui.transfer.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.hgc.homecloud.R;
import com.pelsavio.safesync.api.ServerConfig;
import com.pelsavio.safesync.model.FileInfo;
import com.pelsavio.safesync.service.FileService;
import com.pelsavio.safesync.ui.TaskTab;
import com.pelsavio.safesync.util.AppConfig;
import com.pelsavio.safesync.util.AppPrefs;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 1, the Transfers tab, against the storage server replacement. */
@RunWith(RobolectricTestRunner.class)
public class TransfersTabTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private stubserver.StorageServer server;
	private ServiceController<FileService> service;

	@After
	public void tearDown() {
		if (service != null)
			service.destroy();
		if (server != null)
			server.stop();
	}

	@Test
	public void queuesShowProgressAndAreCancelledClearedPausedAndRestarted() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File serverRoot = tmp.newFolder("server");
		server = stubserver.StorageServer.start(8731, serverRoot);
		server.addUser("ann@example.com", "secret1");
		File sd = Screens.start(tmp.newFolder("sd"));
		// the signed-in account FileService's session uses (stored the way the login stores it)
		AppPrefs.setCryptKey("CRYPT_KEY_PLACEHOLDER");
		// These must match the server user, and they are set before the service is created so its
		// session signs in as that user.
		AppPrefs.setAccount("ann@example.com");
		AppPrefs.setPassword("secret1");
		service = Screens.fileService();
		// Main's slot: told of each finished upload with its cloud folder, arg1 = 1 on the last one
		List<String> finished = new ArrayList<String>();
		service.get().setUploadHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Records what, obj and arg1 in the order the messages arrive.
				finished.add(msg.what + " " + msg.obj + " " + msg.arg1);
			}
		});
		TaskTab tab = Robolectric.buildActivity(TaskTab.class).setup().get();
		idle();
		ListView list = tab.findViewById(R.id.wait_list);
		TextView mode = tab.findViewById(R.id.cur_mode);
		View clear = tab.findViewById(R.id.clear_btn);
		// Clear stays disabled while no transfer is listed.
		assertFalse(clear.isEnabled());

		// the network goes: the queues pause and the tab says so
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// Removing the active network and broadcasting the change tells the app it is offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
		assertEquals(tab.getString(R.string.queue_pause_tip), mode.getText().toString());

		// three picked files go to the upload queue the way Main sends them
		String dst = ServerConfig.baseUrl + "/api/v1/:home:rootfolder/";
		ArrayList<FileInfo> picked = new ArrayList<FileInfo>();
		for (String name : new String[] { "a.txt", "b.txt", "c.txt" }) {
			File f = new File(sd, name);
			Files.write(f.toPath(), ("body of " + name).getBytes("UTF-8"));
			FileInfo info = new FileInfo();
			info.path = f.getPath();
			info.name = name;
			// The size string is shown exactly as given; "body of a.txt" is 8 + 5 = 13 bytes.
			info.size = "13 B";
			info.type = "text";
			info.dstPath = dst;
			picked.add(info);
		}
		// Sends the Upload action with flags 1 and start id 1.
		service.get().onStartCommand(new Intent("Upload").setFlags(1).putParcelableArrayListExtra("SelectItems", picked), 0, 1);
		idle();
		assertEquals(3, list.getAdapter().getCount());
		// A waiting row shows its size followed by the waiting text.
		assertEquals("13 B" + tab.getString(R.string.upload_waiting), text(row(list, 0), R.id.item_size));
		assertTrue(clear.isEnabled());

		// cancelling a waiting upload asks first, then drops it from the tab and the queue
		row(list, 0).findViewById(R.id.item_cancel_btn).performClick();
		idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(tab.getString(R.string.task_cancel), shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// a.txt is gone, so b.txt moves to the first row.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("b.txt", text(row(list, 0), R.id.item_name));

		// the network comes back: the queue restarts and both uploads reach the chosen folder
		shadowOf(cm).setActiveNetworkInfo(online);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		String done = tab.getString(R.string.upload_done);
		// Waits until the second row shows done and both finished messages have arrived.
		idleUntil(() -> done.equals(text(row(list, 1), R.id.item_size)) && finished.size() == 2);
		assertEquals(done, text(row(list, 0), R.id.item_size));
		assertEquals(tab.getString(R.string.upload_mode), mode.getText().toString());
		// Only b.txt and c.txt reach the server, because a.txt was cancelled before the network
		// returned.
		assertEquals("[b.txt, c.txt]", storedNames(serverRoot).toString());
		// Each upload reports what 1 with the destination folder, and arg1 is 0 except on the last
		// upload, where it is 1.
		assertEquals(Arrays.asList("1 " + dst + " 0", "1 " + dst + " 1"), finished);

		// a finished row goes at once; "clear finished" takes the rest
		row(list, 0).findViewById(R.id.item_cancel_btn).performClick();
		idle();
		assertEquals(1, list.getAdapter().getCount());
		clear.performClick();
		idle();
		// Clear asks first, and the positive button confirms.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, list.getAdapter().getCount());
		assertFalse(clear.isEnabled());

		// a download into the SD card's download folder, shown in the download list, then "clear all"
		File folder = new File(sd, AppConfig.downloadFolder);
		folder.mkdirs();
		FileInfo down = new FileInfo();
		down.path = folder.getPath();
		down.name = "c.txt";
		down.url = dst + "c.txt";
		down.size = "13 B";
		down.type = "text";
		// Sends the Download action with a single FileInfo and start id 2. path is the target
		// folder on the card and url is the file on the server.
		service.get().onStartCommand(new Intent("Download").setFlags(1).putExtra("SelectItems", down), 0, 2);
		// Switches the tab to the download list.
		tab.findViewById(R.id.download_btn).performClick();
		String downloaded = tab.getString(R.string.download_done);
		idleUntil(() -> list.getAdapter().getCount() == 1 && downloaded.equals(text(row(list, 0), R.id.item_size)));
		assertEquals(tab.getString(R.string.download_mode), mode.getText().toString());
		assertEquals("body of c.txt", new String(Files.readAllBytes(new File(folder, "c.txt").toPath()), "UTF-8"));
		clear.performClick();
		idle();
		AlertDialog which = ShadowAlertDialog.getLatestAlertDialog();
		// Picks the dialog's second choice, the one that clears everything.
		shadowOf(which).clickOnItem(1);
		which.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, list.getAdapter().getCount());
		// The service's download list is emptied as well, not only the tab.
		assertEquals(0, service.get().getDownloadList().size());
	}

	private static List<String> storedNames(File root) throws Exception {
		try (Stream<java.nio.file.Path> s = Files.walk(root.toPath())) {
			// Counts only regular files whose path has a "files" directory in it, which is where
			// the server keeps users' files.
			return s.filter(p -> p.toString().contains(File.separator + "files" + File.separator) && Files.isRegularFile(p))
					.map(p -> p.getFileName().toString()).sorted().collect(Collectors.toList());
		}
	}
}
