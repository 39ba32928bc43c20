package com.renmenia.common.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;

import com.renmenia.common.CommonHelper;

public class SystemUtils {

	/**
	 * True when any network is connected (CommonHelper's check).
	 */
	public static boolean isNetworkAvailable(Context context) {
		return CommonHelper.isNetworkAvailable(context);
	}

	/**
	 * The screen size in pixels as {width, height}.
	 */
	public static int[] getDisplayScreenResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new int[] { dm.widthPixels, dm.heightPixels };
	}

	/**
	 * Gives the screen an opaque status bar in the theme's colorPrimaryDark (black when the theme
	 * has none), so the content always starts below it.
	 */
	public static void setStatusBar(Activity activity) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			return;
		}
		TypedArray a = activity.obtainStyledAttributes(new int[] { android.R.attr.colorPrimaryDark });
		int color = a.getColor(0, Color.BLACK);
		a.recycle();
		Window window = activity.getWindow();
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		window.setStatusBarColor(color);
	}
}
