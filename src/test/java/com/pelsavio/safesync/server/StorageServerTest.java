/*
 * Runs the sign-in, list, upload, download, delete and resumed-upload jobs through DataManager and
 * HumyoApi against a StorageServer started on a local port for each test. setUp points
 * ServerConfig at that port, creates the account and routes every job reply to one recording
 * handler. tearDown puts the configured host back. Each step starts a job and then blocks in await
 * until its expected reply code appears, so steps run strictly one after another. The resume test
 * also talks to the server directly over a socket and HttpURLConnection, reusing the cookies the
 * sign-in stored.
 */
package com.pelsavio.safesync.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.http.cookie.Cookie;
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
import com.pelsavio.safesync.api.FileInfo2;
import com.pelsavio.safesync.api.HumyoApi;
import com.pelsavio.safesync.api.ServerConfig;
import com.pelsavio.safesync.task.DataManager;
import com.pelsavio.safesync.task.JobPayload;
import com.pelsavio.safesync.task.LocalFileInfo;
import com.pelsavio.safesync.task.Status;
import com.pelsavio.safesync.task.UploadTaskInfo;
import com.pelsavio.safesync.util.AppConfig;
import com.pelsavio.safesync.util.AppPrefs;
import com.pelsavio.safesync.util.HttpManager;

import stubserver.StorageServer;

/** The storage jobs through DataManager/HumyoApi against the storage server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StorageServerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private StorageServer server;
	private String assetHost;
	private final List<Message> received = new ArrayList<Message>();
	/**
	 * Android recycles a Message after handleMessage returns, so the handler keeps a copy of it
	 * rather than the message itself.
	 */
	private final Handler recorder = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Message copy = new Message();
			copy.copyFrom(msg);
			received.add(copy);
		}
	};

	@Before
	public void setUp() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		AppPrefs.init(ctx);
		AppConfig.loadProductConfig(ctx);
		// Port 0 is passed, and the port actually bound is read back through server.port() when
		// the host is rewritten.
		server = StorageServer.start(0, tmp.newFolder("server"));
		// the product asset's address, on the port this test's server got
		assetHost = ServerConfig.hostName;
		// Only a trailing colon and digits are replaced. For example, host:1234 with the server on
		// 40000 becomes host:40000. reloadBaseUrls then runs so URLs built from the host, such as
		// ServerConfig.baseUrl used in the resume test, follow the change.
		ServerConfig.hostName = assetHost.replaceFirst(":\\d+$", ":" + server.port());
		ServerConfig.reloadBaseUrls();
		server.addUser("ann@example.com", "s3cret");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// External storage reports mounted, with 100000 blocks total, free and available, so
		// downloads find room on the device.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		HttpManager.init(ctx);
		HttpManager.clearCookies();
		DataManager.getInstance().init(ctx);
		DataManager.setHandler(recorder);
		HumyoApi.setMainHandler(recorder);
		// as Main does on start: keys the saved-upload record by account
		DataManager.getInstance().checkResumeUploadTask("ann@example.com");
	}

	@After
	public void tearDown() {
		// The host is restored and cookies are cleared, so the next test starts from the
		// configured address with no session.
		server.stop();
		ServerConfig.hostName = assetHost;
		ServerConfig.reloadBaseUrls();
		HttpManager.clearCookies();
	}

	/** Waits for the message `code` and returns its payload data. */
	private Object await(int code) throws InterruptedException {
		// Polls for up to 20 seconds in 20 ms steps, running queued main-looper messages each time
		// so the recorder actually receives posted replies.
		for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			// Iterating a snapshot lets the list be cleared on a match. Clearing also drops
			// earlier replies, so the next await sees only new ones.
			for (Message m : new ArrayList<Message>(received)) {
				if (m.what == code) {
					received.clear();
					return ((JobPayload) m.obj).getData();
				}
			}
		}
		// On timeout, the codes that did arrive are listed in the failure message.
		List<Integer> seen = new ArrayList<Integer>();
		for (Message m : received) {
			seen.add(m.what);
		}
		fail("expected message " + code + ", got " + seen);
		return null;
	}

	private CloudFile listHome() throws InterruptedException {
		// With a null folder, page 1 is listed, and reply code 3 carries the resulting CloudFile.
		DataManager.getInstance().listDir(null, 1, true);
		return (CloudFile) await(3);
	}

	@Test
	public void signInListUploadDownloadDelete() throws Exception {
		DataManager.signIn("ann@example.com", "s3cret");
		// Later jobs rely on the session cookie the sign-in stores, so its reply must arrive
		// first.
		await(2);
		CloudFile home = listHome();
		assertEquals(0, home.getChildren().size());

		File local = tmp.newFile("note.txt");
		Files.write(local.toPath(), "hello storage".getBytes(StandardCharsets.UTF_8));
		// The remote name contains a space, and the listing must give it back as "a b.txt".
		DataManager.uploadFile(local.getPath(), home.getUri(), "a b.txt", false);
		await(12);

		FileInfo2 node = (FileInfo2) listHome().getChildren().get(0);
		assertEquals("a b.txt", node.getName());
		DataManager.getInstance().downloadImage(node, true, false);
		// Reply 6 carries a LocalFileInfo whose path holds the downloaded bytes.
		LocalFileInfo got = (LocalFileInfo) await(6);
		assertEquals("hello storage", new String(Files.readAllBytes(new File(got.getPath()).toPath()), StandardCharsets.UTF_8));

		DataManager.getInstance().deleteNode(node);
		await(Status.DELETE_FILE_SUCCESS);
		assertEquals(0, listHome().getChildren().size());
	}

	@Test
	public void wrongPasswordAndMissingSessionAreRefused() throws Exception {
		DataManager.signIn("ann@example.com", "wrong");
		// Code 44 answers the bad password. No session exists afterwards, so the listing gets 51
		// instead of 3.
		await(44);
		DataManager.getInstance().listDir(null, 1, true);
		await(51);
	}

	/** An upload cut short is continued from the bytes the server kept (1970 marker + Content-Range). */
	@Test
	public void resumedUploadSendsOnlyTheRest() throws Exception {
		DataManager.signIn("ann@example.com", "s3cret");
		await(2);
		// 300000 bytes from a seeded Random, so every run uploads the same content.
		byte[] data = new byte[300000];
		new Random(7).nextBytes(data);
		File local = tmp.newFile("big.bin");
		Files.write(local.toPath(), data);
		// The upload URL is ServerConfig.baseUrl plus the home listing's uri plus the file name.
		String url = ServerConfig.baseUrl + listHome().getUri() + "big.bin";
		String cookie = "";
		// The Cookie header is assembled from the stored cookies so the raw request carries the
		// signed-in session.
		for (Cookie c : HttpManager.getCookieStore().getCookies()) {
			cookie += c.getName() + "=" + c.getValue() + "; ";
		}

		// a PUT whose connection drops after 100000 bytes; they differ from the local file's, so
		// the result shows that only the rest was sent on resume
		byte[] expected = data.clone();
		Arrays.fill(expected, 0, 100000, (byte) 1);
		URL u = new URL(url);
		try (Socket s = new Socket(u.getHost(), u.getPort())) {
			OutputStream out = s.getOutputStream();
			// Content-Length announces all 300000 bytes, but only the first 100000 follow, so the
			// server sees a body cut short.
			out.write(("PUT " + u.getPath() + " HTTP/1.1\r\nHost: " + u.getHost() + ":" + u.getPort() + "\r\nCookie: " + cookie
					+ "\r\nContent-Length: " + data.length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			out.write(expected, 0, 100000);
			out.flush();
			// This pause gives the server time to read those bytes before the socket closes. The
			// one after it lets the partial file be recorded before resuming.
			Thread.sleep(300);
		}
		Thread.sleep(300);

		UploadTaskInfo saved = new UploadTaskInfo();
		saved.localPath = local.getPath();
		saved.remotePath = url;
		// Only the local and remote paths are set, as a saved upload record holds them. The resume
		// should send bytes 100000 to 299999, 200000 in all.
		DataManager.resumeUpload(saved);
		await(12);

		HttpURLConnection get = (HttpURLConnection) u.openConnection();
		get.setRequestProperty("Cookie", cookie);
		try (InputStream in = get.getInputStream()) {
			// The stored file must be 100000 bytes of value 1 followed by the local file's last
			// 200000 bytes.
			assertArrayEquals(expected, readAll(in));
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Reads until the stream reports -1. The buffer is never empty, so read cannot return 0
		// before the end.
		for (int n; (n = in.read(buf)) > 0;) {
			b.write(buf, 0, n);
		}
		return b.toByteArray();
	}
}
