package com.renmenia.common.utilities;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Key-value cache in the app's cache folder (getCacheDir()/ACache), one file per key, named by the
 * key's hash code. Strings and numbers are stored as text, put(String, Serializable) as Java
 * serialization, and setObject as JSON, so objects that are not Serializable can be kept too.
 * Storing null removes the key. A missing key reads as null for strings and objects, 0 or false
 * for the primitive getters without a default.
 */
public class ACache {

	private static final String CacheFolder = "ACache";
	private static final Map<String, ACache> mInstanceMap = new HashMap<String, ACache>();
	private static final Gson gson = new Gson();

	private final File mCacheDir;

	protected ACache(File cacheDir) {
		mCacheDir = cacheDir;
		if (!mCacheDir.exists() && !mCacheDir.mkdirs()) {
			Log.e("ACache", "can't make dirs in " + mCacheDir.getAbsolutePath());
		}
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

	protected static File getCacheDir(Context ctx) {
		return new File(ctx.getCacheDir(), CacheFolder);
	}

	/***************************** String *****************************/

	public void put(String key, String value) {
		if (value == null) {
			remove(key);
		} else {
			write(key, value.getBytes(StandardCharsets.UTF_8));
		}
	}

	public String getAsString(String key) {
		byte[] data = read(key);
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}

	/***************************** int, boolean, float *****************************/

	public void put(String key, int value) {
		put(key, String.valueOf(value));
	}

	public int getAsInterger(String key) {
		return getAsInterger(key, 0);
	}

	public int getAsInterger(String key, int defaultValue) {
		String value = getAsString(key);
		if (value == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public void put(String key, boolean value) {
		put(key, String.valueOf(value));
	}

	public boolean getAsBoolean(String key) {
		return getAsBoolean(key, false);
	}

	public boolean getAsBoolean(String key, boolean defaultValue) {
		String value = getAsString(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value.trim());
	}

	public void put(String key, float value) {
		put(key, String.valueOf(value));
	}

	public float getAsFloat(String key) {
		String value = getAsString(key);
		if (value == null) {
			return 0;
		}
		try {
			return Float.parseFloat(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/***************************** Serializable *****************************/

	public void put(String key, Serializable value) {
		if (value == null) {
			remove(key);
			return;
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try {
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(value);
			out.close();
			write(key, bytes.toByteArray());
		} catch (IOException e) {
			Log.e("ACache", "put " + key, e);
		}
	}

	/**
	 * The object stored by put(String, Serializable), or null when the key is missing or the
	 * stored bytes no longer read as an object.
	 */
	public Object getAsObject(String key) {
		byte[] data = read(key);
		if (data == null) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
			Object result = in.readObject();
			in.close();
			return result;
		} catch (Exception e) {
			Log.e("ACache", "getAsObject " + key, e);
			return null;
		}
	}

	/***************************** JSON *****************************/

	/**
	 * Stores the object as JSON; null removes the key.
	 */
	public void setObject(String key, Object value) {
		if (value == null) {
			remove(key);
		} else {
			put(key, gson.toJson(value));
		}
	}

	/**
	 * Reads the JSON stored by setObject as the class of defaultValue. A missing key, unreadable
	 * JSON or a null defaultValue returns defaultValue.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getObject(String key, T defaultValue) {
		String json = getAsString(key);
		if (json == null || defaultValue == null) {
			return defaultValue;
		}
		try {
			T result = (T) gson.fromJson(json, defaultValue.getClass());
			return result == null ? defaultValue : result;
		} catch (Exception e) {
			Log.e("ACache", "getObject " + key, e);
			return defaultValue;
		}
	}

	/***************************** files *****************************/

	private boolean remove(String key) {
		synchronized (ACache.class) {
			File file = newFile(key);
			return !file.exists() || file.delete();
		}
	}

	private File newFile(String key) {
		return new File(mCacheDir, key.hashCode() + "");
	}

	// One lock for every instance, so a reader never sees a file half written by another thread.
	private void write(String key, byte[] data) {
		synchronized (ACache.class) {
			if (!mCacheDir.exists()) {
				mCacheDir.mkdirs();
			}
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(newFile(key));
				out.write(data);
			} catch (IOException e) {
				Log.e("ACache", "write " + key, e);
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private byte[] read(String key) {
		synchronized (ACache.class) {
			File file = newFile(key);
			if (!file.exists()) {
				return null;
			}
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int count;
				while ((count = in.read(buffer)) != -1) {
					bytes.write(buffer, 0, count);
				}
				return bytes.toByteArray();
			} catch (IOException e) {
				Log.e("ACache", "read " + key, e);
				return null;
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
