package com.renmenia.common.utilities;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class ThreadPoolTest {

	/**
	 * Logout calls shutdownNow; a login in the same process starts the Watcher and the BLE
	 * reconnect loop through the same pool, and both must run at once.
	 */
	@Test
	public void runsLongLoopsAgainAfterShutdownNow() throws InterruptedException {
		final CountDownLatch interrupted = new CountDownLatch(1);
		ThreadPool.getInstace().exeRun(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(60000);
				} catch (InterruptedException e) {
					interrupted.countDown();
				}
			}
		});
		ThreadPool.getInstace().shutdownNow();
		assertTrue(interrupted.await(5, TimeUnit.SECONDS));

		final CountDownLatch bothRunning = new CountDownLatch(2);
		final CountDownLatch release = new CountDownLatch(1);
		for (int i = 0; i < 2; i++) {
			ThreadPool.getInstace().exeRun(new Runnable() {
				@Override
				public void run() {
					bothRunning.countDown();
					try {
						release.await();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				}
			});
		}
		assertTrue(bothRunning.await(5, TimeUnit.SECONDS));
		release.countDown();
	}
}
