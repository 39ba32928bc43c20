/*
 * Maps DBBusinessLog and DBExceptionInfo objects to rows in the two DBHelper tables and reads them
 * back. It is a lazily created shared instance whose helper is also built lazily. init must supply
 * the context before the first database call, because the helper keeps whichever context mContext
 * holds when it is built. Reads return at most ten rows, lowest id first, and deletes take lists
 * of those ids. The synchronized methods serialize database work on the one instance.
 */
package com.renmenia.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.renmenia.common.model.DBBusinessLog;
import com.renmenia.common.model.DBExceptionInfo;

import java.util.ArrayList;

/**
 * 本地SQLITE数据库访问管理类
 */
public class DBManager {
	/**
	 * Created on the first getInstance call and then reused.
	 */
	private static DBManager dataManager;
	private DBHelper sqlHelp;
	private Context mContext;
	/**
	 * Row cap for each getDBBusinessLogs or getDBExceptionInfos call.
	 */
	private static final int Max_QueryCount = 10;

	public static DBManager getInstance() {
		if (dataManager == null) {
			dataManager = new DBManager();
		}
		return dataManager;
	}

	/**
	 * Built once. If init has not run yet, the helper gets a null context, and later init calls do
	 * not replace it.
	 */
	public DBHelper getDBHelper() {
		if (sqlHelp == null) {
			sqlHelp = new DBHelper(mContext);
		}
		return sqlHelp;
	}

	/**
	 * Must be called before any save, delete or get method.
	 */
	public void init(Context context) {
		this.mContext = context;
	}

	/**
	 * id is left out so SQLite assigns it through the integer primary key.
	 */
	public synchronized void saveBusinessLog(DBBusinessLog entity) {
		ContentValues values = new ContentValues();
		values.put(DBHelper.Column_Account, entity.cellphone);
		values.put(DBHelper.Column_Extras, entity.extras);
		values.put(DBHelper.Column_OccurrenceTime, entity.occurrenceTime);
		values.put(DBHelper.Column_AppVersion, entity.appVersion);
		values.put(DBHelper.Column_BusinessCode, entity.businessCode);
		values.put(DBHelper.Column_Result, entity.result);
		getDBHelper().insert(DBHelper.Table_Business, values);
	}

	public synchronized void saveExceptionInfo(DBExceptionInfo entity) {
		ContentValues values = new ContentValues();
		values.put(DBHelper.Column_Account, entity.cellphone);
		values.put(DBHelper.Column_Extras, entity.extras);
		values.put(DBHelper.Column_OccurrenceTime, entity.occurrenceTime);
		values.put(DBHelper.Column_AppVersion, entity.appVersion);
		values.put(DBHelper.Column_Exception, entity.exception);
		getDBHelper().insert(DBHelper.Table_Exception, values);
	}

	/**
	 * idList must be non-empty, because batchDelete throws on an empty list.
	 */
	public synchronized void deleteBusinessLog(ArrayList<Integer> idList) {
		getDBHelper().batchDelete(DBHelper.Table_Business, DBHelper.Column_Id, idList);
	}

	public synchronized void deleteException(ArrayList<Integer> idList) {
		getDBHelper().batchDelete(DBHelper.Table_Exception, DBHelper.Column_Id, idList);
	}

	public synchronized ArrayList<DBBusinessLog> getDBBusinessLogs() {
		ArrayList<DBBusinessLog> results = new ArrayList<DBBusinessLog>();
		// queryCount leaves one database reference open; the closeDatabase call after the loop
		// releases it.
		Cursor cursor = getDBHelper().queryCount(DBHelper.Table_Business, null, null, Max_QueryCount);
		// Column indexes are looked up once and reused for each row.
		if (cursor.getCount() > 0) {
			int indexId = cursor.getColumnIndex(DBHelper.Column_Id);
			int indexAccount = cursor.getColumnIndex(DBHelper.Column_Account);
			int indexBusinessCode = cursor.getColumnIndex(DBHelper.Column_BusinessCode);
			int indexExtras = cursor.getColumnIndex(DBHelper.Column_Extras);
			int indexResult = cursor.getColumnIndex(DBHelper.Column_Result);
			int indexAppVersion = cursor.getColumnIndex(DBHelper.Column_AppVersion);
			int indexOccurrenceTime = cursor.getColumnIndex(DBHelper.Column_OccurrenceTime);
			while (cursor.moveToNext()) {
				DBBusinessLog entity = new DBBusinessLog();
				entity.id = cursor.getInt(indexId);
				entity.cellphone = cursor.getString(indexAccount);
				entity.businessCode = cursor.getInt(indexBusinessCode);
				entity.extras = cursor.getString(indexExtras);
				entity.result = cursor.getString(indexResult);
				entity.appVersion = cursor.getString(indexAppVersion);
				entity.occurrenceTime = cursor.getLong(indexOccurrenceTime);
				results.add(entity);
			}
		}
		// Runs for empty results too, so the cursor is closed and the reference from queryCount is
		// released either way.
		cursor.close();
		getDBHelper().closeDatabase();
		return results;
	}

	/**
	 * Reads the exception table the same way: up to ten rows, lowest id first, with the cursor and
	 * database reference released afterward.
	 */
	public synchronized ArrayList<DBExceptionInfo> getDBExceptionInfos() {
		ArrayList<DBExceptionInfo> results = new ArrayList<DBExceptionInfo>();
		Cursor cursor = getDBHelper().queryCount(DBHelper.Table_Exception, null, null, Max_QueryCount);
		if (cursor.getCount() > 0) {
			int indexId = cursor.getColumnIndex(DBHelper.Column_Id);
			int indexAccount = cursor.getColumnIndex(DBHelper.Column_Account);
			int indexException = cursor.getColumnIndex(DBHelper.Column_Exception);
			int indexExtras = cursor.getColumnIndex(DBHelper.Column_Extras);
			int indexAppVersion = cursor.getColumnIndex(DBHelper.Column_AppVersion);
			int indexOccurrenceTime = cursor.getColumnIndex(DBHelper.Column_OccurrenceTime);
			while (cursor.moveToNext()) {
				DBExceptionInfo entity = new DBExceptionInfo();
				entity.id = cursor.getInt(indexId);
				entity.cellphone = cursor.getString(indexAccount);
				entity.exception = cursor.getString(indexException);
				entity.extras = cursor.getString(indexExtras);
				entity.appVersion = cursor.getString(indexAppVersion);
				entity.occurrenceTime = cursor.getLong(indexOccurrenceTime);
				results.add(entity);
			}
		}
		cursor.close();
		getDBHelper().closeDatabase();
		return results;
	}
}
