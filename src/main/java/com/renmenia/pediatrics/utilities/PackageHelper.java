package com.renmenia.pediatrics.utilities;

import android.util.Log;

import com.google.gson.Gson;

public class PackageHelper {

	/**
	 * Reads the JSON into a new object of target's class; fields the JSON lacks keep that class's
	 * defaults. Empty or unreadable JSON returns target itself.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T Unpack(T target, String json) {
		try {
			T result = (T) new Gson().fromJson(json, target.getClass());
			return result == null ? target : result;
		} catch (Exception e) {
			Log.e("PackageHelper", "Unpack " + json, e);
			return target;
		}
	}
}
