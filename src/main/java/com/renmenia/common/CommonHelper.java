/*
 * Records app exceptions and business logs in a local database and sends them to a server in
 * batches. The constructor sets up the BLL client and DBManager, and the save methods stamp each
 * record with the current time, the account and the app version name. checkExceptionInfo and
 * checkBusinessLog each start a background thread only when no upload of that kind is running and
 * a network is connected. The matching upload method sends one batch; on a successful reply it
 * deletes those rows and calls itself again, clearing the in-progress flag only when the table is
 * empty or a step fails.
 */
package com.renmenia.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.common.db.DBManager;
import com.renmenia.common.model.BusinessLog;
import com.renmenia.common.model.DBBusinessLog;
import com.renmenia.common.model.DBExceptionInfo;
import com.renmenia.common.model.ExceptionInfo;
import com.renmenia.common.net.BLL;
import com.renmenia.common.net.response.BaseResponse;
import com.renmenia.common.utilities.Kit;

import java.util.ArrayList;

public class CommonHelper {
	/**
	 * Phone number attached to every saved record; it keeps this default until setAccount is
	 * called.
	 */
	String				account						= "110";
	/**
	 * Set while an exception upload chain is running so repeated checkExceptionInfo calls do not
	 * start a second one; each exit path of the chain resets it.
	 */
	boolean			isExceptionInfoUploading	= false;
	boolean			isBusinessLogUploading		= false;
	BLL					bll							= null;
	Context				context;
	DBManager			commonDBManager				= null;

	/**
	 * DBManager is a shared instance initialised here, so the save and upload methods rely on this
	 * constructor having run first.
	 */
	public CommonHelper(Context context, String product_name) {
		this.context = context;
		bll = BLL.getInstance(this.context, product_name);
		commonDBManager = DBManager.getInstance();
		commonDBManager.init(context);
	}

	public void setAccount(String cellphone) {
		this.account = cellphone;
	}

	public void setTestMode(boolean isTestMode) {
		// Writes a static field, so the setting applies to every BLL user and not just this
		// helper.
		BLL.isTestMode = isTestMode;
	}

	public void setAppLogURL(String app_log_base_url) {
		if (bll != null) {
			bll.setAppLogURL(app_log_base_url);
		}
	}

	public void saveException(String exception, String extras) {
		DBExceptionInfo entity = new DBExceptionInfo();
		entity.exception = exception;
		entity.extras = extras;
		entity.occurrenceTime = System.currentTimeMillis();

		// The account in effect at save time is stored, so later setAccount calls do not change
		// records already saved.
		entity.cellphone = account;
		entity.appVersion = Kit.getAppVersionName(context);

		commonDBManager.saveExceptionInfo(entity);
	}

	public void saveBusinessLog(int businessCode, String result, String extras) {
		DBBusinessLog entity = new DBBusinessLog();
		entity.businessCode = businessCode;
		entity.result = result;
		entity.extras = extras;
		entity.occurrenceTime = System.currentTimeMillis();

		entity.cellphone = account;
		entity.appVersion = Kit.getAppVersionName(context);

		commonDBManager.saveBusinessLog(entity);
	}

	public void clean() {
	}

	/**
	 * upload stored app error info to the server in the background.
	 */
	public synchronized void checkExceptionInfo() {
		// Checking and setting the flag inside this synchronized method makes the test-and-set
		// atomic across callers.
		if (isExceptionInfoUploading)
			return;
		isExceptionInfoUploading = true;
		// With no connection the flag is cleared at once, so a later call can retry.
		if (!isNetworkAvailable(context)) {
			isExceptionInfoUploading = false;
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				uploadExceptionInfo();
			}
		}).start();
	}

	private synchronized void uploadExceptionInfo() {
		try {
			final ArrayList<DBExceptionInfo> dbDatas = commonDBManager.getDBExceptionInfos();
			if (!dbDatas.isEmpty()) {
				String appVersion = "";
				final ArrayList<ExceptionInfo> uploadDatas = new ArrayList<ExceptionInfo>();
				final ArrayList<Integer> ids = new ArrayList<Integer>();

				// Builds a batch from the leading rows that share the first row's app version,
				// stopping at the first row with a different one. For versions A, A, B, A in read
				// order, the first batch holds the first two rows; after they are deleted, the
				// next pass reads B, A and sends only B.
				for (DBExceptionInfo item : dbDatas) {
					if (TextUtils.isEmpty(appVersion)) {
						appVersion = item.appVersion;
					} else if (!appVersion.equals(item.appVersion)) {
						// not support different appversion add up for now.
						break;
					}
					uploadDatas.add(item.getExceptionInfo());
					ids.add(item.id);
				}

				bll.uploadExceptionInfo(uploadDatas, appVersion, new HttpModelHandler<BaseResponse>() {
					@Override
					protected void onSuccess(BaseResponse data, Response res) {
						Kit.logSuccess(res, 3);
						if (data.isSuccess()) {
							// Only the ids actually sent are deleted; the recursive call then
							// reads the table again and sends the next batch, ending when the
							// table is empty.
							commonDBManager.deleteException(ids);
							uploadExceptionInfo();
						} else {
							// A reply that is not a success leaves the rows stored for a later
							// check.
							isExceptionInfoUploading = false;
						}
					}

					@Override
					protected void onFailure(HttpException e, Response res) {
						Kit.logFailure("uploadExceptionInfo", res);
						isExceptionInfoUploading = false;
					}
				});
			} else {
				isExceptionInfoUploading = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			isExceptionInfoUploading = false;
		}
	}

	public synchronized void checkBusinessLog() {
		if (isBusinessLogUploading)
			return;
		isBusinessLogUploading = true;
		if (!isNetworkAvailable(context)) {
			isBusinessLogUploading = false;
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				uploadBusinessLog();
			}
		}).start();
	}

	/**
	 * Same batch, delete and repeat flow as uploadExceptionInfo, applied to business log rows and
	 * the isBusinessLogUploading flag.
	 */
	private synchronized void uploadBusinessLog() {
		try {
			ArrayList<DBBusinessLog> dbDatas = commonDBManager.getDBBusinessLogs();
			if (!dbDatas.isEmpty()) {
				String appVersion = "";
				final ArrayList<BusinessLog> uploadDatas = new ArrayList<BusinessLog>();
				final ArrayList<Integer> ids = new ArrayList<Integer>();

				for (DBBusinessLog item : dbDatas) {
					if (TextUtils.isEmpty(appVersion)) {
						appVersion = item.appVersion;
					} else if (!appVersion.equals(item.appVersion)) {
						// not support different appversion add up for now.
						break;
					}
					uploadDatas.add(item.getBusinessLog());
					ids.add(item.id);
				}

				bll.uploadBusinessLog(uploadDatas, appVersion, new HttpModelHandler<BaseResponse>() {
					@Override
					protected void onSuccess(BaseResponse data, Response res) {
						Kit.logSuccess(res, 3);
						if (data.isSuccess()) {
							commonDBManager.deleteBusinessLog(ids);
							uploadBusinessLog();
						} else {
							isBusinessLogUploading = false;
						}
					}

					@Override
					protected void onFailure(HttpException e, Response res) {
						Kit.logFailure("uploadBusinessLog", res);
						isBusinessLogUploading = false;
					}
				});
			} else {
				isBusinessLogUploading = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			isBusinessLogUploading = false;
		}
	}

	/**
	 * check network is available
	 * 
	 * @param context
	 * @return true if available.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean ret = false;
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (conMgr != null) {
			NetworkInfo[] info = conMgr.getAllNetworkInfo();
			if (info != null) {
				int i;
				for (i = 0; i < info.length; i++) {
					// Returns true as soon as any network reports CONNECTED; a missing
					// ConnectivityManager or network list yields false.
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						ret = true;
						break;
					}
				}
			}
		}
		return ret;
	}

}
