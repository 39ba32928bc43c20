/*
 * Static helpers for logging litesuits HTTP traffic, reading the app version, hashing strings to
 * MD5 hex and converting dp to pixels. The log methods tag each entry with a caller's file, method
 * and line. They find these by building a Throwable and reading a frame of its stack trace, so
 * they must be called directly from the code whose position should appear.
 */
package com.renmenia.common.utilities;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import com.litesuits.http.request.Request;
import com.litesuits.http.response.Response;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Kit {
	public static void logSuccess(Response response) {
		// Frame 0 is this method and frame 1 its caller. ".java" becomes a dot, giving a tag such
		// as ImageCodeDialog.onSuccess_42.
		StackTraceElement ste = new Throwable().getStackTrace()[1];
		String postion = ste.getFileName().replace(".java", ".")
				+ ste.getMethodName() + "_" + ste.getLineNumber();
		Log.e(postion, "response:"
				+ response.getString().replace("\n", " "));
	}
	
	public static void logSuccess(Response response,int logLevel) {
		StackTraceElement ste = new Throwable().getStackTrace()[1];
		String postion = ste.getFileName().replace(".java", ".")
				+ ste.getMethodName() + "_" + ste.getLineNumber();
		Log.println(logLevel,postion, "response:" +
				response.getString().replace("\n", " "));
	}
	
	public static void logRequest(Request request,int logLevel){
		// Index 2 skips this method and its direct caller, so the tag names the caller's caller.
		StackTraceElement ste = new Throwable().getStackTrace()[2];
		String postion = ste.getFileName().replace(".java", ".")
				+ ste.getMethodName() + "_" + ste.getLineNumber();
		Log.println(logLevel,postion, "request :" +
				request.toString().replace("\n", " "));
	}

	public static void logFailure(String tag, Response res) {
		// A null response logs the text "null", and an empty body falls back to the response's
		// toString.
		String content = "null";
		if (res != null) {
			if (!TextUtils.isEmpty(res.getString())) {
				content = res.getString().replace("\n", " ");
			} else {
				content = res.toString().replace("\n", " ");
			}
		}
		StackTraceElement ste = new Throwable().getStackTrace()[1];
		String postion = ste.getFileName().replace(".java", ".")
				+ ste.getMethodName() + "_" + ste.getLineNumber();
		// The tag is wrapped in 【】 ahead of the caller position, for example
		// 【checkImageCode】ImageCodeDialog.onFailure_57.
		Log.d("【" + tag + "】" + postion, "onFailure res: " + content);
	}

	public static String getAppVersionName(Context context) {
		String versionName = "";
		PackageManager pm = context.getPackageManager();
		try {
			PackageInfo pi = pm
					.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure in the lookup returns "1" instead of throwing.
			versionName = "1";
		}
		return versionName;
	}

	public static String md5(String string) {
		byte[] hash;
		try {
			hash = MessageDigest.getInstance("MD5").digest(
					string.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}

		StringBuilder hex = new StringBuilder(hash.length * 2);
		for (byte b : hash) {
			// Each byte becomes exactly two hex digits: 0x0A alone would print "a", so a leading 0
			// makes it "0a". The 16-byte digest therefore always yields 32 lowercase characters.
			if ((b & 0xFF) < 0x10)
				hex.append("0");
			hex.append(Integer.toHexString(b & 0xFF));
		}
		return hex.toString();
	}

	/**
	 * 使用方法：Kit.dp2px(45, getResources());
	 */
	public static int dp2px(int dp, Resources res) {
		DisplayMetrics metrics = res.getDisplayMetrics();
		float density = metrics.density;
		// Rounds up: 45 dp at density 1.5 is 67.5, returned as 68. A density of zero or less
		// returns dp unchanged.
		if (density > 0) {
			return (int) Math.ceil(dp * density);
		} else {
			return dp;
		}
	}

}
