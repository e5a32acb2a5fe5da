/*
 * Drives a TaskQueue named Upload with FakeCommand items and checks which commands ran and which
 * reported success. The queue runs items on its own thread, so tests wait on latches or poll the
 * synchronized lists before asserting. A holding command spins until cancelled and then throws;
 * this is how pausing, removing or clearing the running item is exercised. Because hold is reset
 * on the first run, a resumed item completes the second time. Each test gets a fresh queue, and
 * stop ends it afterwards.
 */
package com.pelsavio.safesync.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.pelsavio.safesync.model.CommandCallback;
import com.pelsavio.safesync.model.FileInfo;
import com.pelsavio.safesync.model.NetworkCommand;
import com.pelsavio.safesync.model.TaskStatus;

/** FileService's queues: order, removal of a queued item, pause/resume of the running one, clear. */
@RunWith(RobolectricTestRunner.class)
public class TaskQueueTest {
	/**
	 * Synchronized because the queue's thread appends while the test thread reads.
	 */
	private final List<String> runs = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> successes = Collections.synchronizedList(new ArrayList<String>());
	private TaskQueue queue = new TaskQueue("Upload");

	/** Records each run; a holding command runs until it is cancelled, the first time only. */
	final class FakeCommand extends NetworkCommand {
		final String name;
		boolean hold;
		final CountDownLatch started = new CountDownLatch(1);

		FakeCommand(final String name, boolean hold) {
			// No request object is given; the callback records the name on success only.
			super(null, recorder(name));
			this.name = name;
			this.hold = hold;
		}

		@Override
		protected void doExecute() throws Exception {
			runs.add(name);
			started.countDown();
			if (hold) {
				hold = false;
				// Polls the inherited cancelled flag every 5 ms, keeping the item busy until the
				// queue cancels it.
				while (!cancelled)
					Thread.sleep(5);
				// Throwing instead of returning keeps a cancelled run from being reported as a
				// success.
				throw new InterruptedException();
			}
		}
	}

	CommandCallback recorder(final String name) {
		return new CommandCallback() {
			public void onSuccess() { successes.add(name); }
			public void onFailure(String msg) { }
		};
	}

	private QueuedTask add(FakeCommand cmd) {
		QueuedTask item = new QueuedTask();
		item.info = new FileInfo();
		item.task = cmd;
		queue.add(item);
		return item;
	}

	private void waitFor(List<String> list, int size) throws InterruptedException {
		// Polls up to 400 times 5 ms, about 2 seconds, then waits 20 ms more so an extra, unwanted
		// run would also show in the lists.
		for (int i = 0; i < 400 && list.size() < size; i++)
			Thread.sleep(5);
		Thread.sleep(20);
	}

	@After
	public void stop() {
		queue.stop();
	}

	@Test
	public void runsInOrderAndMarksDone() throws Exception {
		QueuedTask a = add(new FakeCommand("a", false));
		add(new FakeCommand("b", false));
		add(new FakeCommand("c", false));
		waitFor(successes, 3);
		assertEquals(Arrays.asList("a", "b", "c"), runs);
		assertEquals(Arrays.asList("a", "b", "c"), successes);
		// The queue marks completion on the item's FileInfo as well as through the callback.
		assertEquals(TaskStatus.Done, a.info.status);
	}

	@Test
	public void removalsApplyInTheOrderTheServiceMadeThem() throws Exception {
		// As FileService.removeUpload(0) on the running item, then removeUpload(1) on "c".
		FakeCommand a = new FakeCommand("a", true);
		add(a);
		add(new FakeCommand("b", false));
		add(new FakeCommand("c", false));
		assertTrue(a.started.await(2, TimeUnit.SECONDS));
		// Index 0 is the running a. Once a goes, b is at 0 and c at 1, so the second call removes
		// c.
		queue.requestRemove(0);
		queue.requestRemove(1);
		// Removing a takes effect once its command is cancelled; then b runs and c never does.
		queue.interruptCurrent();
		waitFor(successes, 1);
		assertEquals(Arrays.asList("a", "b"), runs);
		assertEquals(Arrays.asList("b"), successes);
	}

	@Test
	public void pauseCancelsTheRunningItemAndResumeRunsItAgain() throws Exception {
		FakeCommand a = new FakeCommand("a", true);
		QueuedTask item = add(a);
		add(new FakeCommand("b", false));
		assertTrue(a.started.await(2, TimeUnit.SECONDS));
		// Pause cancels a without marking success, and b does not start.
		queue.pause();
		Thread.sleep(100);
		assertEquals(Arrays.asList("a"), runs);
		assertEquals(0, successes.size());
		// a runs again from index 0, this time without holding, and b follows.
		queue.resumeAt(0);
		waitFor(successes, 2);
		assertEquals(Arrays.asList("a", "a", "b"), runs);
		assertEquals(Arrays.asList("a", "b"), successes);
		assertEquals(TaskStatus.Done, item.info.status);
	}

	@Test
	public void clearWhileRunningDropsTheRest() throws Exception {
		FakeCommand a = new FakeCommand("a", true);
		add(a);
		add(new FakeCommand("b", false));
		assertTrue(a.started.await(2, TimeUnit.SECONDS));
		// Clear cancels a and drops b, yet the queue still accepts and runs items added
		// afterwards.
		queue.clear();
		Thread.sleep(100);
		add(new FakeCommand("d", false));
		waitFor(successes, 1);
		assertEquals(Arrays.asList("a", "d"), runs);
		assertEquals(Arrays.asList("d"), successes);
	}
}
