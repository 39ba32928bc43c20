package com.renmenia.common.utilities;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Short toasts. A null context (a screen that does not exist yet) shows nothing.
 */
public class ToastUtils {

	public static void show(Context context, int resId) {
		if (context == null) {
			Log.e("ToastUtils", "no context for resId " + resId);
			return;
		}
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, String text) {
		if (context == null) {
			Log.e("ToastUtils", "no context for " + text);
			return;
		}
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
