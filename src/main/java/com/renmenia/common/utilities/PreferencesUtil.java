package com.renmenia.common.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in the private SharedPreferences file spName.
 */
public class PreferencesUtil {

	private final String spName;

	public PreferencesUtil(String spName) {
		this.spName = spName;
	}

	public void setPreferences(Context context, String key, String value) {
		getPreferences(context).edit().putString(key, value).apply();
	}

	/**
	 * "" when the key was never set.
	 */
	public String getStringPreferences(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	private SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(spName, Context.MODE_PRIVATE);
	}
}
