/*
 * Holds app-wide constants and the access token. setAccessToken stores the token in a static field
 * and in the renmenia_user preferences. getAccessToken reads the preferences only while the cached
 * value is empty, so the first read after a restart reloads it.
 */
package com.renmenia.common.utilities;

import android.content.Context;
import android.text.TextUtils;

public class Settings {

	public static final boolean IsDebug = true;

	public static final String SPName = "RenmeNia_Login";

	public static final String LoginInfo = "LoginInfo";

	public static final String CurrentFamilyId = "CurrentFamilyId";
	
	public static final String AccessToken = "AccessToken";
	
	private static String accessTokenValue = "";
	public static void setAccessToken(Context context ,String value){
		accessTokenValue = value;
		user.setPreferences(context, Settings.AccessToken, value);
	}
	public static String getAccessToken(Context context){
		if(TextUtils.isEmpty(accessTokenValue)){
			accessTokenValue = user.getStringPreferences(context, Settings.AccessToken);
		}
		return accessTokenValue;
	}

	public static final int PASSWORD_SMALL_LENGTH = 6;
	public static final int PASSWORD_BIG_LENGTH = 16;

	public static final int VERIFY_LENGTH = 6;

	/**
	 * Static initialisation creates this before either token accessor can use it.
	 */
	static PreferencesUtil user = new PreferencesUtil("renmenia_user");
	
	public static String productName = "wen_er_bo_shi";

}
