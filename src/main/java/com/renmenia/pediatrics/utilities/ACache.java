package com.renmenia.pediatrics.utilities;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's name for the library cache: same folder and files, so both names read the same
 * values.
 */
public class ACache extends com.renmenia.common.utilities.ACache {

	private static final Map<String, ACache> mInstanceMap = new HashMap<String, ACache>();

	private ACache(File cacheDir) {
		super(cacheDir);
	}

	public static ACache get(Context ctx) {
		File dir = getCacheDir(ctx);
		synchronized (mInstanceMap) {
			ACache cache = mInstanceMap.get(dir.getAbsolutePath());
			if (cache == null) {
				cache = new ACache(dir);
				mInstanceMap.put(dir.getAbsolutePath(), cache);
			}
			return cache;
		}
	}
}
