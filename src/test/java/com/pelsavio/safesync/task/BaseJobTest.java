/*
 * Checks BaseJob's shared behaviour by running ProbeJob synchronously on the test thread and
 * recording what it posts. Each run first registers a RequestHandle under a new job id in
 * HumyoApi's session manager, as a started job would have, and afterwards requires that entry to
 * be gone. ProbeJob either finishes with code 3 or throws an exception, which onError and
 * handleError map to a failure code. Further tests cover cancelled ids, which post nothing, and UI
 * jobs, which report only through DataManager.handler.
 */
package com.pelsavio.safesync.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLPeerUnverifiedException;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.pelsavio.safesync.api.HumyoApi;
import com.pelsavio.safesync.api.RequestHandle;

/** The rules every job rests on: failure codes, handleError's mapping, cancellation, who is told. */
@RunWith(RobolectricTestRunner.class)
public class BaseJobTest {
	private final List<Message> received = new ArrayList<Message>();
	/**
	 * Messages are copied because Android recycles each Message once handleMessage returns.
	 */
	private final Handler recorder = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Message copy = new Message();
			copy.copyFrom(msg);
			received.add(copy);
		}
	};

	/** Throws what it is given from execute, the way HumyoApi throws undeclared IO exceptions. */
	static final class ProbeJob extends BaseJob {
		private final Exception toThrow;

		ProbeJob(String id, Handler h, Exception toThrow, boolean notifyUi) {
			super(id, h, "http://127.0.0.1:8731/api/v1/files", null);
			this.toThrow = toThrow;
			// notifyUi is a BaseJob field. When it is true, replies go to DataManager.handler
			// rather than the handler passed in, as the last test shows.
			this.notifyUi = notifyUi;
		}

		@Override
		public void execute() throws JobException, JSONException {
			if (toThrow == null)
				finishWithResult(3, "done");
			else
				BaseJobTest.<RuntimeException>sneaky(toThrow);
		}

		@Override
		protected void onError(JobException exc) {
			// 4 is the code handleError falls back to for the generic JobException codes 53 and
			// 54.
			handleError(exc, 4);
		}
	}

	@SuppressWarnings("unchecked")
	static <T extends Throwable> void sneaky(Throwable t) throws T {
		throw (T) t;
	}

	/** Runs the job as DataManager.runTask would have registered it, and returns the codes posted. */
	private String lastId;

	private List<Integer> run(Exception toThrow, boolean notifyUi) {
		String id = lastId = DataManager.newJobId();
		// A fresh RequestHandle with no request marks the id as live before the job runs.
		HumyoApi.getSessionManager().put(id, new RequestHandle(null));
		ProbeJob job = new ProbeJob(id, recorder, toThrow, notifyUi);
		received.clear();
		job.run();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("the registry entry is dropped after the run", HumyoApi.getSessionManager().isCancelled(id));
		List<Integer> codes = new ArrayList<Integer>();
		for (Message m : received)
			codes.add(m.what);
		return codes;
	}

	private int failureCode(Exception e) {
		List<Integer> codes = run(e, false);
		// A failure must post exactly one message, with no success or extra reply.
		assertEquals(1, codes.size());
		return codes.get(0);
	}

	@Test
	public void networkFailuresMapToTheirCodes() {
		// All four are IOException subclasses. Only SocketTimeoutException shares the plain
		// IOException's 10002, so the others must be told apart before the general case.
		assertEquals(10019, failureCode(new UnknownHostException("nohost")));
		assertEquals(10021, failureCode(new SocketException("reset")));
		assertEquals(10002, failureCode(new SocketTimeoutException("slow")));
		assertEquals(10003, failureCode(new SSLPeerUnverifiedException("cert")));
		assertEquals(10002, failureCode(new IOException("broken")));
		// JSON errors map to 18, and anything unrecognised maps to 10001.
		assertEquals(18, failureCode(new JSONException("bad body")));
		assertEquals(10001, failureCode(new IllegalStateException("other")));
	}

	@Test
	public void handleErrorDropsCancelledAndMapsGenericCodes() {
		// 52 counts as cancellation, and nothing is posted at all.
		assertEquals(0, run(new JobException(52), false).size());
		assertEquals(4, failureCode(new JobException(53)));
		assertEquals(4, failureCode(new JobException(54)));
		// Other codes pass through unchanged.
		assertEquals(10031, failureCode(new JobException(10031)));
	}

	@Test
	public void successCarriesJobIdAndData() {
		assertEquals(3, (int) run(null, false).get(0));
		JobPayload payload = (JobPayload) received.get(0).obj;
		assertEquals("done", payload.getData());
		// The payload name is the job id, so a receiver can tell which request a reply answers.
		assertEquals(lastId, payload.getName());
	}

	@Test
	public void cancelledJobPostsNothing() {
		String id = DataManager.newJobId();
		HumyoApi.getSessionManager().put(id, new RequestHandle(null));
		// Cancelling before the run marks the id, after which neither the success path nor the
		// exception path may post.
		DataManager.cancelTask(id);
		received.clear();
		new ProbeJob(id, recorder, null, false).run();
		new ProbeJob(id, recorder, new IOException("late"), false).run();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, received.size());
	}

	@Test
	public void uiJobsOnlyReportToDataManagersHandler() {
		Handler saved = DataManager.handler;
		try {
			// With no DataManager handler, a UI job reports nowhere, even though the recorder was
			// given to its constructor.
			DataManager.handler = null;
			assertEquals(0, run(null, true).size());
			DataManager.handler = recorder;
			assertEquals(1, run(null, true).size());
		} finally {
			// The static handler is restored so later tests see the value they started with.
			DataManager.handler = saved;
		}
	}
}
