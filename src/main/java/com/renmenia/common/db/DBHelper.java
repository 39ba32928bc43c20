/*
 * Creates and reaches a SQLite database with two log tables, business and exception, which share
 * the id, account, extras, app version and occurrence time columns. Opens are reference-counted:
 * openDatabase opens the writable database only for the first holder, and closeDatabase closes it
 * when the last holder releases, so every open needs one close. insert and batchDelete pair their
 * own open and close. queryCount leaves the database open because it returns a live cursor, so its
 * caller must close the cursor and then call closeDatabase.
 */
package com.renmenia.common.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class DBHelper extends SQLiteOpenHelper {

	public static final String Table_Business = "table_business";
	public static final String Table_Exception = "table_exception";

	public static final String Column_Id = "id";
	public static final String Column_Account = "cellphone";
	public static final String Column_Extras = "extras";
	public static final String Column_OccurrenceTime = "occurrenceTime";
	public static final String Column_AppVersion = "appVersion";
	public static final String Column_BusinessCode = "businessCode";
	public static final String Column_Result = "result";
	public static final String Column_Exception = "exception";

	/**
	 * Raising this runs onUpgrade, which drops both tables and every stored row.
	 */
	private static int Version = 1;
	private static String DBName = "common.db";
	/**
	 * Number of openDatabase calls not yet matched by closeDatabase.
	 */
	private AtomicInteger mOpenCounter = new AtomicInteger();
	private SQLiteDatabase mDatabase;

	public DBHelper(Context context) {
		super(context, DBName, null, Version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades discard all data rather than migrating it; onCreate then rebuilds empty tables.
		db.execSQL("DROP TABLE IF EXISTS " + Table_Business);
		db.execSQL("DROP TABLE IF EXISTS " + Table_Exception);
		onCreate(db);
	}

	private synchronized void createTable(SQLiteDatabase db) {
		createBusinessTable(db);
		createExceptionTable(db);
	}

	public void createBusinessTable(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		sb.append(Column_Id + " integer primary key,");
		sb.append(Column_Account + " text,");
		sb.append(Column_BusinessCode + " integer,");
		sb.append(Column_Extras + " text,");
		sb.append(Column_Result + " text,");
		sb.append(Column_AppVersion + " text,");
		// "long" is not a SQLite storage class; under SQLite's type-affinity rules this column
		// gets NUMERIC affinity.
		sb.append(Column_OccurrenceTime + " long");
		sb.append(")");
		db.execSQL("CREATE TABLE " + Table_Business + sb.toString());
	}

	public void createExceptionTable(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		sb.append(Column_Id + " integer primary key,");
		sb.append(Column_Account + " text,");
		sb.append(Column_Exception + " text,");
		sb.append(Column_Extras + " text,");
		sb.append(Column_AppVersion + " text,");
		sb.append(Column_OccurrenceTime + " long");
		sb.append(")");
		db.execSQL("CREATE TABLE " + Table_Exception + sb.toString());
	}

	/**
	 * For example, two opens raise the count to 1 and then 2; only the first calls
	 * getWritableDatabase, and the second shares the same object.
	 */
	public synchronized SQLiteDatabase openDatabase() {
		if (mOpenCounter.incrementAndGet() == 1) {
			// Opening new database
			mDatabase = getWritableDatabase();
		}
		return mDatabase;
	}

	/**
	 * With two holders, the first close drops the count to 1 and keeps the database open; only the
	 * second closes it.
	 */
	public synchronized void closeDatabase() {
		if (mOpenCounter.decrementAndGet() == 0) {
			// Closing database
			mDatabase.close();

		}
	}

	public synchronized void insert(String tableName, ContentValues values) {
		SQLiteDatabase database = openDatabase();
		// The row id from insert, or -1 on failure, is only logged and never returned.
		Log.d("db", "insert " + tableName + " " + database.insert(tableName, null, values));
		closeDatabase();
	}

	/**
	 * Returns up to number rows, lowest id first. A null zhuid reads the whole table and ignores
	 * whereId; otherwise zhuid is bound as the parameter for whereId.
	 */
	public synchronized Cursor queryCount(String tablename, String zhuid, String whereId, int number) {
		SQLiteDatabase database = openDatabase();
		String sql = null;
		String[] selectionArgs = null;
		if (zhuid == null) {
			sql = "SELECT * FROM " + tablename;
		} else {
			sql = "SELECT * FROM " + tablename + " WHERE " + whereId + "=?";
			selectionArgs = new String[] { zhuid };
		}
		// A count below 1 is raised to 1, so 0 or -5 still yields a one-row limit.
		number = number < 1 ? 1 : number;
		sql += " ORDER BY id LIMIT " + number;
		Cursor cursor;
		// If the first query throws, both tables are created and the query is retried once; an
		// exception from the retry is not caught here.
		try {
			cursor = database.rawQuery(sql, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
			createTable(database);
			cursor = database.rawQuery(sql, selectionArgs);
		}
		return cursor;
	}

	/**
	 * Builds an IN list of quoted ids: [3, 7] becomes in ("3","7"). An empty list makes the
	 * substring call below throw StringIndexOutOfBoundsException.
	 */
	public void batchDelete(String tableName, String whereKey, ArrayList<Integer> whereValue) {
		SQLiteDatabase database = openDatabase();
		StringBuffer sb = new StringBuffer();
		for (Integer v : whereValue) {
			sb.append("\"" + v + "\",");
		}
		String value = sb.toString();
		// Drops the trailing comma left by the loop.
		value = value.substring(0, value.length() - 1);
		String sql = "delete from " + tableName + " where " + whereKey + " in (" + value + ")";
		Log.d("batchDelete " + tableName, sql);
		database.execSQL(sql);
		closeDatabase();
	}

}
