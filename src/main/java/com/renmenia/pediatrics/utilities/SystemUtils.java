package com.renmenia.pediatrics.utilities;

import android.app.ActivityManager;
import android.content.Context;
import android.provider.Settings.Secure;

import java.util.List;

/**
 * The library's SystemUtils (network, screen size, status bar) plus what only the app asks.
 */
public class SystemUtils extends com.renmenia.common.utilities.SystemUtils {

	/**
	 * The device's ANDROID_ID: stable for this app on this device and needs no phone permission.
	 */
	public static String getDevcieId(Context context) {
		return Secure.getString(context.getContentResolver(), Secure.ANDROID_ID);
	}

	/**
	 * True while this app's process is the foreground one.
	 */
	public static boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.processName.equals(context.getPackageName())) {
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	/**
	 * True when a task of packageName holds activities, so a started screen joins the running app.
	 */
	@SuppressWarnings("deprecation")
	public static boolean isRunningApp(Context context, String packageName) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(100);
		if (tasks == null) {
			return false;
		}
		for (ActivityManager.RunningTaskInfo task : tasks) {
			if (task.baseActivity != null && packageName.equals(task.baseActivity.getPackageName())
					|| task.topActivity != null && packageName.equals(task.topActivity.getPackageName())) {
				return true;
			}
		}
		return false;
	}
}
