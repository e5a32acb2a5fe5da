/*
 * Static helpers shared by the transfer-screen tests. start prepares prefs, the product config and
 * a mounted card at a chosen folder, and must run before a screen is built. fileService creates
 * FileService and registers its binder so that the screens' bindService calls reach it. The
 * remaining helpers drive the main looper and read rows. Rows are built fresh from the adapter, so
 * they reflect the adapter's data even when the list has no laid-out children.
 */
package com.pelsavio.safesync.ui.transfer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.pelsavio.safesync.service.FileService;
import com.pelsavio.safesync.util.AppConfig;
import com.pelsavio.safesync.util.AppPrefs;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

/** What the three transfer screens' tests share: the app's start-up, the SD card, the bound service, rows. */
final class Screens {
	private Screens() {
	}

	/** What SafeSync does first (prefs, product asset), then a mounted SD card rooted at sd. */
	static File start(File sd) {
		Application app = RuntimeEnvironment.getApplication();
		AppPrefs.init(app);
		AppConfig.loadProductConfig(app);
		ShadowEnvironment.setExternalStorageDirectory(sd.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Returns the directory as Environment reports it, and the tests use it as the card root.
		return Environment.getExternalStorageDirectory();
	}

	/** Creates FileService and lets the screens' bindService calls reach it. */
	static ServiceController<FileService> fileService() {
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<FileService> c = Robolectric.buildService(FileService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileService.class),
				c.get().onBind(null));
		return c;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds (the workers post from their own threads). */
	static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Runs up to 600 rounds of 50 ms, about 30 seconds, before the assertion fails.
		for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue(done.getAsBoolean());
	}

	static View row(ListView list, int position) {
		// Each call builds a new view with no convertView, separate from the views the list
		// displays.
		return list.getAdapter().getView(position, null, list);
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void tap(ListView list, int position) {
		// The id passed to the click equals the position.
		list.performItemClick(row(list, position), position, position);
		idle();
	}
}
