package com.renmenia.pediatrics;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

import java.util.Map;

public class DisconnectAlarmTest extends AlarmJob {

	private static final String PHONE = "13800000026";

	/**
	 * The thermometer goes out of range; once the link has been down for 10 minutes the
	 * Watcher tells the server, which adds the push-history entry. App measures the 10 minutes
	 * by the wall clock from the first drop it hears of: the test dates that drop 10 minutes back,
	 * and the next reconnect check (every 12 s) finds the time up.
	 */
	@Test
	public void aDeviceGoneTenMinutesIsReported() {
		connected(PHONE);
		App app = App.getInstance();
		thermometer.goAway();
		await(() -> app.disconnectedBeginTime > 0);
		assertFalse(app.deviceDisconnect);
		app.disconnectedBeginTime -= 10 * 60 * 1000;
		await(() -> app.deviceDisconnect, 20000);
		boolean[] woken = { false };
		await(() -> {
			woken[0] = woken[0] || wakeWatcher();
			return server.account(PHONE).getAsJsonArray("pushes").size() == 1;
		}, 35000);
		await(() -> !app.deviceDisconnect);
	}

	/**
	 * Wakes the Watchers that wait between passes (an interrupt only shortens their 30 s wait, as
	 * their loop says); one of an earlier login then ends.
	 */
	private static boolean wakeWatcher() {
		boolean woken = false;
		for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
			StackTraceElement[] stack = thread.getValue();
			for (StackTraceElement frame : stack) {
				if (frame.getClassName().equals(Watcher.class.getName()) && frame.getMethodName().equals("run")
						&& stack[0].getMethodName().startsWith("sleep")) {
					thread.getKey().interrupt();
					woken = true;
				}
			}
		}
		return woken;
	}
}
