// Stand-in for com.litesuits.android.log.Log (the LiteHttp library's logger), written for this
// project: only the calls the app makes, passed on to android.util.Log.
package com.litesuits.android.log;

public final class Log {

	public static int d(String tag, String msg) {
		return android.util.Log.d(tag, msg);
	}

	public static int e(String tag, String msg) {
		return android.util.Log.e(tag, msg);
	}
}
