/*
 * Checks that the live and playback viewer managers, once registered as DataUpdater observers,
 * turn SCDevice calls into messages on a RecordingHandler. observe keeps the registered manager so
 * that tearDown can unregister it before SimTestSupport resets the shared state. sent collects the
 * channel/flag pairs of one message what and asserts that each belongs to device 1. Each test logs
 * in a simulated recorder, makes SDK requests with distinct flags, and waits until the expected
 * messages appear.
 */
package com.dallatia.rxcam.mediamanager;

import static com.dallatia.rxcam.SimTestSupport.device;
import static com.dallatia.rxcam.SimTestSupport.login;
import static com.dallatia.rxcam.SimTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import com.dallatia.rxcam.SimTestSupport;
import com.dallatia.rxcam.SimTestSupport.RecordingHandler;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.DataObserver;
import com.dallatia.rxcam.viewdata.PlayVideoData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The viewer managers turning the SDK stand-in's answers into the screens' handler messages. */
@RunWith(RobolectricTestRunner.class)
public class VideoViewerManagerTest {

	private final RecordingHandler handler = new RecordingHandler();
	private final SCDevice sdk = SCDevice.getInstance();
	private DataObserver manager;

	@After
	public void tearDown() {
		// Unregistering first keeps a manager from a finished test from receiving the next test's
		// events.
		DataUpdater.getInstance().unRegisterObserver(manager);
		SimTestSupport.tearDown();
	}

	private void observe(DataObserver m) {
		manager = m;
		DataUpdater.getInstance().registerObserver(m);
	}

	/** The (channel, flag) of every message `what` handled so far. */
	private List<String> sent(int what) {
		List<String> out = new ArrayList<>();
		for (Message m : handler.messages) {
			if (m.what == what) {
				// Every message with a what checked here carries a PlayVideoData; any other obj
				// would fail this cast.
				PlayVideoData d = (PlayVideoData) m.obj;
				assertEquals(1, d.getDvrId());
				// Channel 1 started with flag 11L gives "1/11".
				out.add(d.getChannel() + "/" + d.getFlag());
			}
		}
		return out;
	}

	@Test
	public void liveStartOpensWithTheRequestFlagAndARestartLeavesTheOldFlagBehind() {
		// NVR8: channel 1 plays, channel 6 is offline
		login(device(1, "localhost", 9002, "admin", "admin"));
		observe(new LiveVideoViewerManager(handler));
		sdk.liveStart(1, 1, 1, 11L);
		sdk.liveStart(1, 6, 1, 12L);
		// Online channel 1 reaches 109 with flag 11, and offline channel 6 gets 16 with flag 12;
		// only channel 1 is then expected under 15.
		waitFor(() -> sent(109).contains("1/11") && sent(16).contains("6/12"));
		assertEquals(List.of("1/11"), sent(15));

		// a new request on the window (as a stream change does): stop, start with a new flag
		sdk.liveStop(1, 1);
		sdk.liveStart(1, 1, 1, 21L);
		waitFor(() -> sent(15).contains("1/21") && sent(109).contains("1/21"));
		// Clearing the record and then waiting for two fresh 109 messages shows that later frames
		// carry only flag 21 and never the old 11.
		handler.messages.clear();
		waitFor(() -> sent(109).size() >= 2);
		assertTrue(sent(109).stream().allMatch("1/21"::equals));
	}

	@Test
	public void playbackStartAndDaySearchReachTheScreen() {
		// DVR4: channels 0-2 recorded today, channel 3 never
		login(device(1, "127.0.0.1", 9001, "admin", "admin"));
		observe(new PlaybackVideoViewerManager(handler));
		Calendar today = Calendar.getInstance();
		// Calendar months start at zero, so 1 is added to get the month number passed to the SDK.
		int y = today.get(Calendar.YEAR), m = today.get(Calendar.MONTH) + 1, d = today.get(Calendar.DAY_OF_MONTH);
		sdk.searchDay(1, 2, y, m, d, 0xff, 30L, 0);
		sdk.playStart(1, 0, y, m, d, 0, 0, 0, 23, 59, 59, false, 31L, 0xff, 1, 0);
		sdk.playStart(1, 3, y, m, d, 0, 0, 0, 23, 59, 59, false, 33L, 0xff, 1, 0);
		// Channel 0 has today's recordings and channel 3 has none, so 0 gets 26 and 109 while 3
		// gets 27; the day search on channel 2 answers under 208.
		waitFor(() -> sent(109).contains("0/31") && sent(27).contains("3/33") && !sent(208).isEmpty());

		assertEquals(List.of("2/30"), sent(208));
		assertEquals(List.of("0/31"), sent(26));
		assertEquals(List.of("3/33"), sent(27));
	}
}
