package com.renmenia.pediatrics.utilities;

import android.text.TextUtils;

import java.lang.reflect.Method;

public class MIUIUtils {

	/**
	 * True on Xiaomi's MIUI, which sets the system property ro.miui.ui.version.name.
	 */
	public static boolean isMIUI() {
		try {
			Class<?> properties = Class.forName("android.os.SystemProperties");
			Method get = properties.getMethod("get", String.class, String.class);
			return !TextUtils.isEmpty((String) get.invoke(null, "ro.miui.ui.version.name", ""));
		} catch (Exception e) {
			return false;
		}
	}
}
