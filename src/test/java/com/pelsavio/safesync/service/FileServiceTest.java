/*
 * Feeds Pause and Resume intents straight into FileService.onStartCommand and records the codes
 * the service posts to the main handler. An intent with flags 0 changes nothing, and a repeated
 * Pause or Resume posts no second message, so two of each yield just 13 and 14.
 */
package com.pelsavio.safesync.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** Pause/Resume requests reach FileService as started intents; each reaches the main handler once. */
@RunWith(RobolectricTestRunner.class)
public class FileServiceTest {
	private final List<Integer> codes = new ArrayList<Integer>();

	private static Intent command(String action, int flags) {
		Intent i = new Intent(action);
		// The flags value decides whether the command is acted on, as the test shows with 0 and 1.
		i.setFlags(flags);
		return i;
	}

	@Test
	public void pauseAndResumeActOnceAndOnlyForFlaggedIntents() {
		ServiceController<FileService> controller = Robolectric.buildService(FileService.class).create();
		FileService service = controller.get();
		service.setMainHandler(new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				codes.add(msg.what);
			}
		});
		// With flags 0 the Pause is ignored and the task keeps running.
		service.onStartCommand(command("Pause", 0), 0, 1);
		assertTrue(service.isTaskRunning());
		service.onStartCommand(command("Pause", 1), 0, 2);
		// The second flagged Pause is a no-op, as is the second Resume below.
		service.onStartCommand(command("Pause", 1), 0, 3);
		assertFalse(service.isTaskRunning());
		service.onStartCommand(command("Resume", 1), 0, 4);
		service.onStartCommand(command("Resume", 1), 0, 5);
		// Posted messages are delivered only when the main looper is idled, so the codes are
		// checked after this.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(13, 14), codes);
		assertTrue(service.isTaskRunning());
		controller.destroy();
	}
}
