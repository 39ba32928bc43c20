package com.renmenia.common.utilities;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One process-wide cached pool, built the same way as the app's voice.ThreadPoolFactory: it adds a
 * thread whenever all are busy, so long loops (Watcher, BLE reconnect) and short tasks run side by
 * side. shutdownNow interrupts the running tasks and drops queued ones; the next exeRun builds a
 * fresh pool, so work is taken again after a logout and a new login in the same process.
 */
public class ThreadPool {

	private static ThreadPool ourInstance = new ThreadPool();

	private ExecutorService threadPool = null;

	public static ThreadPool getInstace() {
		return ourInstance;
	}

	private ThreadPool() {
		threadPool = Executors.newCachedThreadPool();
	}

	public synchronized void exeRun(Runnable run) {
		if (threadPool.isShutdown()) {
			threadPool = Executors.newCachedThreadPool();
		}
		threadPool.execute(run);
	}

	public synchronized void shutdownNow() {
		threadPool.shutdownNow();
	}
}
