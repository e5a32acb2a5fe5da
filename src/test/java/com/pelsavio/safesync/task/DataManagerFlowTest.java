/*
 * Runs DataManager's jobs end to end against a StorageServer on port 8731 and checks both the
 * reply messages and the files the server keeps on disk. Replies are split by destination: sign-in
 * replies go to the login list, most jobs to the ui list, and account calls to whichever handler
 * the call was given. The @Before step signs in and waits for code 2, so every test starts with a
 * session. The helpers take one message at a time from a list, skipping transfer progress, and the
 * test then inspects the server's file directory directly.
 */
package com.pelsavio.safesync.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import com.pelsavio.safesync.api.CloudFile;
import com.pelsavio.safesync.api.CreateAccountRequest;
import com.pelsavio.safesync.api.FileInfo2;
import com.pelsavio.safesync.util.AppConfig;
import com.pelsavio.safesync.util.AppPrefs;
import com.pelsavio.safesync.util.HttpManager;

import stubserver.StorageServer;

/** The jobs DataManager starts, against the stand-in server, each reply read from the handler it goes to. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerFlowTest {
	/**
	 * HOME is the root folder uri that listings and uploads use; it corresponds to the top of the
	 * account's files directory.
	 */
	private static final String EMAIL = "tasks@example.com", PW = "secret12", HOME = "/api/v1/:home:rootfolder/";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StorageServer server;
	private File files;
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Three lists let each test check which handler a reply reached and that the others stayed
	 * empty.
	 */
	private final List<Message> login = new ArrayList<Message>(), ui = new ArrayList<Message>(),
			other = new ArrayList<Message>();

	private Handler recorder(final List<Message> into) {
		return new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				Message copy = new Message();
				copy.copyFrom(msg);
				into.add(copy);
			}
		};
	}

	@Before
	public void signIn() throws Exception {
		// The server binds fixed port 8731. files is the account's own directory on the server,
		// where uploads, renames and deletes can be checked.
		server = StorageServer.start(8731, tmp.newFolder());
		server.addUser(EMAIL, PW);
		files = server.files(EMAIL);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		AppPrefs.init(app);
		AppConfig.loadProductConfig(app);
		HttpManager.init(app);
		DataManager.getInstance().init(app);
		DataManager.getInstance().setCacheSize(50);
		DataManager.setUploadTaskPaths("t");
		DataManager.setHandler(recorder(ui));
		DataManager.setLoginHandler(recorder(login));
		DataManager.signIn(EMAIL, PW);
		assertEquals("signed in", 2, await(login).what);
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Waits for the job's reply, past the transfer progress messages (5, 10, 11, 1005). */
	private Object await(List<Message> list, int what) {
		Message m = await(list);
		// Only progress codes are skipped. For example, with 10, 11 and 12 queued, await(ui, 12)
		// drops the first two and returns 12's data, while any other code fails the assertEquals
		// below.
		while (m.what != what && (m.what == 5 || m.what == 10 || m.what == 11 || m.what == 1005))
			m = await(list);
		assertEquals(what, m.what);
		return ((JobPayload) m.obj).getData();
	}

	private Message await(List<Message> list) {
		long end = System.currentTimeMillis() + 15000;
		// Each pass advances the paused main looper by 20 ms, delivering posted replies, then
		// sleeps 20 ms so job threads can progress. After 15 seconds the test fails.
		while (list.isEmpty()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// Messages are taken oldest first.
		return list.remove(0);
	}

	private CloudFile list(String uri) {
		// A FileInfo2 with only the uri set is enough to list that folder's first page.
		FileInfo2 folder = new FileInfo2();
		folder.setUri(uri);
		DataManager.getInstance().listDir(folder, 1, true);
		return (CloudFile) await(ui, 3);
	}

	private FileInfo2 child(CloudFile dir, String name) {
		// Scans the children for an exact name match and returns null when none matches.
		for (Object o : dir.getChildren())
			if (name.equals(((FileInfo2) o).getName()))
				return (FileInfo2) o;
		return null;
	}

	@Test
	public void fileLifecycle() throws Exception {
		// The folder is created under the freshly listed root and then checked directly on the
		// server's disk.
		DataManager.createFolder(list(HOME), "Docs");
		await(ui, Status.MKDIR_SUCCESS);
		assertTrue(new File(files, "Docs").isDirectory());

		File local = tmp.newFile("note.txt");
		Files.write(local.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
		// A null remote name keeps the local file name, so the file lands as Docs/note.txt.
		DataManager.uploadFile(local.getPath(), HOME + "Docs/", null, false);
		await(ui, 12);
		assertEquals("hello", new String(Files.readAllBytes(new File(files, "Docs/note.txt").toPath()), "UTF-8"));

		// Renaming to "memo" keeps the .txt extension, as the file found afterwards shows.
		DataManager.getInstance().renameNode(child(list(HOME + "Docs/"), "note.txt"), "memo");
		await(ui, Status.MOVE_SUCCESS);
		assertTrue(new File(files, "Docs/memo.txt").isFile());

		DataManager.requestSearch(list(HOME), "memo");
		// Search replies with code 137 and a CloudFile holding the matches.
		assertNotNull(child((CloudFile) await(ui, 137), "memo.txt"));

		DataManager.getInstance().deleteNode(child(list(HOME + "Docs/"), "memo.txt"));
		await(ui, Status.DELETE_FILE_SUCCESS);
		// After the delete, the file is gone from the folder but still listed in the recycle bin,
		// from which the restore below brings it back.
		assertFalse(new File(files, "Docs/memo.txt").exists());

		DataManager.listRecycleBin();
		CloudFile bin = (CloudFile) await(ui, Status.RECYCLEBIN_ONLINE_SUCCESS);
		DataManager.restoreRecycleBinNode(child(bin, "memo.txt"));
		// Restore replies with 134.
		await(ui, 134);
		assertTrue(new File(files, "Docs/memo.txt").isFile());
	}

	@Test
	public void cancelledUploadReportsCancelAndLeavesNoRemoteFile() throws Exception {
		File local = tmp.newFile("big.bin");
		// 1 << 20 is 1048576 zero bytes. cancelTask gets the job id uploadFile returns, right
		// after the job starts.
		Files.write(local.toPath(), new byte[1 << 20]);
		DataManager.cancelTask(DataManager.uploadFile(local.getPath(), HOME, null, false));
		await(ui, 14);
		// The partial remote file may still be present for a while, so this polls up to 100 times
		// 50 ms.
		for (int i = 0; i < 100 && new File(files, "big.bin").exists(); i++)
			Thread.sleep(50);
		assertFalse(new File(files, "big.bin").exists());
		// No further message, such as a completion, follows the cancel reply 14.
		assertTrue(ui.isEmpty());
	}

	@Test
	public void shareThenUnshareAndDownload() throws Exception {
		Files.write(new File(files, "a.txt").toPath(), "data".getBytes(StandardCharsets.UTF_8));
		DataManager.requestShareLink(child(list(HOME), "a.txt"), null, null);
		// Reply 32 carries the share link as a non-empty string.
		assertTrue(((String) await(ui, 32)).length() > 0);

		FileInfo2 shared = child(list(HOME), "a.txt");
		assertNotNull(shared.getPublicId());
		DataManager.unshareNode(shared);
		await(ui, Status.UNSHARE_FILE_SUCCESS);
		assertEquals(null, child(list(HOME), "a.txt").getPublicId());

		// The node fetched before the unshare still downloads, with reply 6 carrying the local
		// copy.
		DataManager.getInstance().downloadImage(shared, true, false);
		LocalFileInfo got = (LocalFileInfo) await(ui, 6);
		assertEquals("data", new String(Files.readAllBytes(new File(got.getPath()).toPath()), "UTF-8"));
	}

	@Test
	public void accountRepliesGoToTheScreenThatAsked() {
		// The handler passed in receives the reply: 1 here, and 68 for the user info below.
		DataManager.requestHostForUser(EMAIL, "SafeSync", recorder(other));
		assertEquals(1, await(other).what);
		DataManager.getUserInfo(recorder(other));
		assertEquals(68, await(other).what);

		// CreateAccount registers its handler through setCreateAccountHandler; Login keeps its own.
		DataManager.setCreateAccountHandler(recorder(other));
		DataManager.createAccount(new CreateAccountRequest("new@example.com", "pw123456", "N", "U", "US", "en", "0"));
		assertEquals(47, await(other).what);
		// Reply 47 reached the create-account handler, and the empty login list shows it was not
		// sent there as well.
		assertTrue(login.isEmpty());
	}
}
