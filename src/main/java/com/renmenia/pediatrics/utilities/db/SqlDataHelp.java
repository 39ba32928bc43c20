/*
 * SQLite open helper holding three tables per account: offline device records, realtime
 * measurements and doctor search history. The database file name is the account followed by a
 * fixed suffix, so each account keeps separate data. Access goes through a reference count:
 * openDatabase gets the writable database on the first open, and closeDatabase closes it on the
 * last, so every open must be paired with one close. Insert and delete methods pair them
 * internally. The two query methods return a live cursor and leave the close to the caller once
 * the cursor has been read.
 */
package com.renmenia.pediatrics.utilities.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class SqlDataHelp extends SQLiteOpenHelper {

	public static final String Column_Id = "id";
	public static final String Column_ChildId = "childId";
	public static final String Column_Mac = "mac";
	public static final String Column_Temperature = "temperature";
	public static final String Column_ShowTemperature = "showTemperature";
	public static final String Column_RawData = "rawData";
	public static final String Column_Humidity = "humidity";
	public static final String Column_RoomTemperature = "roomTemperature";
	public static final String Column_MeasureTime = "measureTime";
	public static final String Column_Sinario = "sinario";
	public static final String Column_HardwareProduct = "hardwareProduct";
	public static final String Column_DataLength = "dataLength";
	public static final String Column_Warning = "warning";
      
	public static final String Table_Offline = "table_offline";			//离线数据表
	public static final String Table_Realtime = "table_Realtime";		//实时数据表
	
	public static final String Column_DoctorId = "doctorId";
	public static final String Column_SearchHistory = "searchHistory";

	public static final String Column_MaxTemperature = "maxTemperature";
	public static final String Column_HeatInterval = "heatInterval";
	public static final String Table_SearchHistory = "table_SearchHistory";

	
	/**
	 * Changing this value makes SQLiteOpenHelper call onUpgrade on existing database files.
	 */
	private static int version = 7;						//数据库版本
	private static String DbName = "_tm.db";			//数据库名称
	/**
	 * Shared handle returned to every caller while mOpenCounter is above zero.
	 */
	private SQLiteDatabase mDatabase;
	
	/**
	 * Number of openDatabase calls not yet matched by closeDatabase.
	 */
	private AtomicInteger mOpenCounter = new AtomicInteger(); 
	 
	public SqlDataHelp(Context context, String accounts) {
		// For account "abc" the file name is "abc_tm.db".
		super(context, accounts + DbName, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// No data is migrated: all three tables are dropped before onCreate rebuilds them, so
		// stored rows are lost on any version change.
		db.execSQL("DROP TABLE IF EXISTS " + Table_Offline);
		db.execSQL("DROP TABLE IF EXISTS " + Table_Realtime);
		db.execSQL("DROP TABLE IF EXISTS " + Table_SearchHistory);
		onCreate(db);
	}
	
	private synchronized void createTable(SQLiteDatabase db){
		createOfflineTable(db);
		createRealtimeTable(db);
		createSearchHistoryTable(db);
	}
	
	private void createSearchHistoryTable(SQLiteDatabase db) {
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		// SQLite fills an integer primary key column when an insert omits it, which is how the
		// rows SQLDataManager inserts get their ids.
		sb.append(Column_Id + " integer primary key,");
		sb.append(Column_SearchHistory + " text,");
		sb.append(Column_DoctorId + " integer");
		sb.append(")");
		db.execSQL("CREATE TABLE " + Table_SearchHistory + sb.toString());
	}

	/*
	 * 离线数据表
	 */
	public void createOfflineTable(SQLiteDatabase db){
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		sb.append(Column_Id + " integer primary key,");
		sb.append(Column_ChildId + " integer,");
		sb.append(Column_Mac + " text,");
		sb.append(Column_RawData + " text,");
		sb.append(Column_Sinario + " integer,");
		sb.append(Column_HardwareProduct + " text,");
		sb.append(Column_DataLength + " integer");
		sb.append(")");
		db.execSQL("CREATE TABLE " + Table_Offline + sb.toString());
	}
	
	/*
	 * 实时数据表
	 */
	public void createRealtimeTable(SQLiteDatabase db){
		StringBuffer sb = new StringBuffer();
		sb.append("(");
		sb.append(Column_Id + " integer primary key,");
		sb.append(Column_ChildId + " integer,");
		sb.append(Column_Mac + " text,");
		// Under SQLite's type rules, long gets NUMERIC affinity and double gets REAL affinity.
		sb.append(Column_MeasureTime + " long,");
		sb.append(Column_Temperature + " double,");
		sb.append(Column_ShowTemperature + " double,");
		sb.append(Column_Humidity + " double,");
		sb.append(Column_RoomTemperature + " double,");
		sb.append(Column_Sinario + " integer");
		sb.append(")");
		db.execSQL("CREATE TABLE " + Table_Realtime + sb.toString());
	}
	
	public synchronized SQLiteDatabase openDatabase() {
        // Only the first outstanding open asks for the writable database; later opens reuse
        // mDatabase.
        if (mOpenCounter.incrementAndGet() == 1) {
			mDatabase = getWritableDatabase();
		}
        return mDatabase;
    }
    
    public synchronized void closeDatabase() {
        // The database closes only when the last outstanding open is released, so cursors still
        // held by callers of queryCount or querySearchHistory stay usable until then.
        if (mOpenCounter.decrementAndGet() == 0) {
            mDatabase.close();
        }
    }
    
    /**
   	 * 插入数据到某张表中
   	 * @param tableName
   	 * @param values
   	 */
   	public synchronized void insert(String tableName, ContentValues values){
   		SQLiteDatabase db = openDatabase();
   		// The logged value is the row id returned by insert, or -1 when the insert fails.
   		Log.e("db:" + tableName, "insert:" + db.insert(tableName, null, values));
		closeDatabase();
   	}


    /**
     * 查询某张表前N条数据
     * @param tableName
     * @param whereKey 条件值
     * @param whereValue 条件列名
     * @param count 查询前N条数据
     * @return
     */
	public synchronized Cursor queryCount(String tableName, String whereKey, String whereValue, int count) {
		SQLiteDatabase db = openDatabase();
		String sql = "";
		// whereValue is the column name and whereKey is the bound value. With whereKey "5" and
		// whereValue "childId", the SQL is SELECT * FROM tableName WHERE childId=? with args
		// {"5"}.
		String[] args = null;
		if(whereKey == null){
			sql = "SELECT * FROM " + tableName;
		}
		else{
			sql = "SELECT * FROM " + tableName + " WHERE " + whereValue + "=?";
			args = new String[]{whereKey};
		}
        // A count below 1 is raised to 1, so a count of 0 still produces LIMIT 1.
        if(count < 1){
        	count = 1;
        }
        sql += " ORDER BY " + SqlDataHelp.Column_Id + " LIMIT " + count;
        Cursor c;
        try {
        	// If the query throws, the tables are created on this handle and the query runs once
        	// more; an exception from the retry reaches the caller.
        	c = db.rawQuery(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
			createTable(db);
			c = db.rawQuery(sql, args);
		}
		// The database stays open for this cursor; the caller closes the cursor and then calls
		// closeDatabase.
		return c;
	}
	
	/**
	 * Unlike queryCount, this method is not synchronized and has no retry; the caller closes the
	 * cursor and then calls closeDatabase.
	 */
	public Cursor querySearchHistory() {
		SQLiteDatabase db = openDatabase();
		String sql="select * from "+Table_SearchHistory;
		Cursor c = db.rawQuery(sql, null);
		return c;
	}
	
	/**
	 * 批量删除数据
	 * @param tableName				表名
	 * @param whereKey				条件键
	 * @param whereValue			条件值
	 */
	public void batchDelete(String tableName, String whereKey, ArrayList<Integer> whereValue){
		SQLiteDatabase db = openDatabase();
		StringBuffer sb = new StringBuffer();
		// Each id is quoted and followed by a comma, so for [3, 8] the SQL is delete from
		// table_Realtime where id in ("3","8"). The list must be non-empty, since substring(0, -1)
		// throws on an empty buffer.
		for(Integer value : whereValue){
			sb.append("\"" + value + "\",");
		}
		String sbstring = sb.toString();
		sbstring = sbstring.substring(0, sbstring.length() - 1);
		String sql = "delete from " + tableName + " where " + whereKey + " in (" + sbstring + ")";
		Log.e("batchDelete" + tableName, sql);
		db.execSQL(sql);
		closeDatabase();
	}
	
	public void deleteSearchHistory(int searchId) {
		SQLiteDatabase db = openDatabase();
		// The id is concatenated into the SQL; deleting an id that is not present removes nothing.
		String sql = "delete from " + Table_SearchHistory + " where " + Column_Id + "=" + searchId;
		Log.e("deleteSearchHistory" + Table_SearchHistory, sql);
		db.execSQL(sql);
		closeDatabase();
	}

	public void clearSearchHistory() {
		SQLiteDatabase db = openDatabase();
		// Removes every row but keeps the table.
		String sql = "delete from " + Table_SearchHistory ;
		Log.e("clearSearchHistory" + Table_SearchHistory, sql);
		db.execSQL(sql);
		closeDatabase();
	}
}
