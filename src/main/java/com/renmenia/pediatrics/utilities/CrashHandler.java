package com.renmenia.pediatrics.utilities;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.renmenia.pediatrics.App;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Uncaught exceptions are written to the crash log and the exception log (uploaded later by the
 * Watcher), then handed on to the handler that was the default before init, which ends the
 * process as usual. The text logs go to external storage under log_pediatrics/, one file per day:
 * crash/, log/ (write2File) and riseTemp/ (writeRiseTempLog); each line is the time, the tag and
 * the message, separated by tabs.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String Path_Log = "/log_pediatrics/";

	private static CrashHandler instance = new CrashHandler();

	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init (a new Application in the same process) must not chain this handler to
		// itself.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		try {
			String cause = Kit.getExceptionCause(ex);
			Log.e("CrashHandler", cause);
			writeLog("crash", thread.getName(), cause + (mContext == null ? "" : Kit.getTerminalInfo(mContext)));
			if (App.getInstance() != null) {
				App.getInstance().saveException(cause, "uncaughtException " + thread.getName());
			}
		} catch (Throwable e) {
			Log.e("CrashHandler", "saving the crash failed", e);
		}
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			ex.printStackTrace();
		}
	}

	public void write2File(String tag, String msg) {
		writeLog("log", tag, msg);
	}

	public void writeRiseTempLog(String tag, String msg) {
		writeLog("riseTemp", tag, msg);
	}

	private synchronized void writeLog(String folder, String tag, String msg) {
		long now = System.currentTimeMillis();
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + Path_Log + folder);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dir, DateUtil.format(now, "yyyy-MM-dd") + ".txt");
		FileWriter writer = null;
		try {
			writer = new FileWriter(file, true);
			writer.write(DateUtil.format(now, "HH:mm:ss.SSS") + "\t" + tag + "\t" + msg + "\n");
		} catch (IOException e) {
			Log.e("CrashHandler", "write " + file.getPath() + " failed", e);
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
