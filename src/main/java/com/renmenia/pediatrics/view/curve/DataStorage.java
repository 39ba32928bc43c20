/*
 * A process-wide singleton queue passes CurveData between threads under the list's monitor.
 * product appends to the end, consume takes the oldest item, and each wakes waiting threads with
 * notifyAll.
 */
package com.renmenia.pediatrics.view.curve;

import java.util.LinkedList;

public class DataStorage {

	private static DataStorage dataStorage;
	private final int MAX_SIZE = 100;

	public static synchronized DataStorage getInstance() {
		if (dataStorage == null) {
			dataStorage = new DataStorage();
		}
		return dataStorage;
	}

	private DataStorage() {
	}

	private LinkedList<CurveData> list = new LinkedList<CurveData>();

	public void product(CurveData baseData) {

		// Items are ignored while CurveHandlerData is not running.
		if (!CurveHandlerData.getInstance().isRun()) {
			return;
		}

		synchronized (list) {

			// Holds at most 99 items; when full, the caller waits on the list.
			if (list.size() + 1 < MAX_SIZE) {
				list.add(baseData);
			} else {
				try {
					list.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			list.notifyAll();
		}
	}

	public CurveData consume() {
		synchronized (list) {
			CurveData data = null;
			// When empty, the caller blocks until notified and then gets null, so callers must
			// handle null.
			if (list.size() > 0) {
				data = list.pop();
			} else {
				try {
					list.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				list.notifyAll();
			}
			return data;
		}
	}

	public void clear() {
		synchronized (list) {
			if (!list.isEmpty()) {
				list.clear();
			}
		}
	}
}
