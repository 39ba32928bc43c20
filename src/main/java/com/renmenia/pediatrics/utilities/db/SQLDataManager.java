/*
 * Per-account storage for offline device records, realtime measurement rows and search history,
 * backed by a SqlDataHelp database. The shared instance comes from getInstance, and init must
 * supply a context and a non-empty account before any call reaches the database. Until then, and
 * after clear, every save, delete and query only logs an error, and queries return null or an
 * empty list. Writes and deletes go to helper methods that open and close the database themselves.
 * Reads take a cursor from the helper, copy its rows into model objects, then close the cursor and
 * call closeDatabase to balance the helper's open.
 */
package com.renmenia.pediatrics.utilities.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.renmenia.pediatrics.model.RealtimeData;
import com.renmenia.pediatrics.model.SearchHistoryInfo;
import com.renmenia.pediatrics.net.model.OfflineData;

import java.util.ArrayList;

public class SQLDataManager {
	
	/**
	 * Kept from init and used only when getSqlHelp first builds the helper.
	 */
	private Context mContext;
	/**
	 * Built lazily by getSqlHelp and dropped by clear, so the next account gets a helper bound to
	 * its own database file.
	 */
	private SqlDataHelp sqlHelp;
	private static SQLDataManager dataManager;
	/**
	 * Empty means not initialised: getSqlHelp will not build a helper while this is empty.
	 */
	private String account = "";
	
	/**
	 * 获取实例
	 */
	public static SQLDataManager getInstance(){
		if(dataManager == null){
			dataManager = new SQLDataManager();
		}
		return dataManager;
	}
	
	public SqlDataHelp getSqlHelp() {
		// Builds the helper on first use after init. With an empty account it returns null, which
		// every caller below handles by logging and skipping the work. Once built, the same helper
		// is reused until clear.
		if(sqlHelp == null && !TextUtils.isEmpty(account)){
			sqlHelp = new SqlDataHelp(mContext, account);
		}
		return sqlHelp;
	}

	/**
	 * 初始化
	 * @param context
	 */
	public synchronized void init(Context context , String accounts){
		// Clearing first discards any helper built for the previous account, so the next
		// getSqlHelp opens the database named after the new account.
		clear();
		this.mContext = context;
		this.account = accounts;
	}
	
	/**
	 * 清空
	 */
	public synchronized void clear(){
		this.account = "";
		this.sqlHelp = null;
	}
	
	/**
	 * 插入离线数据
	 */
	public synchronized void saveOfflineData(OfflineData data){
		if(getSqlHelp() != null){
			ContentValues values = new ContentValues();
			// The row id is not set here; SQLite fills the integer primary key column, and
			// getOfflineData reads it back.
			values.put(SqlDataHelp.Column_ChildId, data.childId);
			values.put(SqlDataHelp.Column_Mac, data.mac);
			values.put(SqlDataHelp.Column_RawData, data.base64RawData);
			values.put(SqlDataHelp.Column_Sinario, data.sinario);
			values.put(SqlDataHelp.Column_HardwareProduct, data.hardwareProduct);
			values.put(SqlDataHelp.Column_DataLength, data.dataLength);
			getSqlHelp().insert(SqlDataHelp.Table_Offline, values);
		}else{
			Log.e("【saveOfflineData】", "getSqlHelp() == null");
		}
	}

	/**
	 * 插入实时数据
	 */
	public synchronized void saveRealtimeData(RealtimeData data){
		if(getSqlHelp() != null){
			ContentValues values = new ContentValues();
			values.put(SqlDataHelp.Column_ChildId, data.childId);
			values.put(SqlDataHelp.Column_Mac, data.mac);
			values.put(SqlDataHelp.Column_MeasureTime, data.measureTime);
			// Float fields are widened to double for the double columns and narrowed back to float
			// in getRealtimeDatas.
			values.put(SqlDataHelp.Column_Temperature, (double) data.temperature);
			values.put(SqlDataHelp.Column_ShowTemperature, data.showTemperature);
			values.put(SqlDataHelp.Column_Humidity, (double) data.humidity);
			values.put(SqlDataHelp.Column_RoomTemperature, (double) data.roomTemperature);
			values.put(SqlDataHelp.Column_Sinario, data.sinario);
			getSqlHelp().insert(SqlDataHelp.Table_Realtime, values);
		}else{
			Log.e("【saveRealtimeData】", "getSqlHelp() == null");
		}
	}
	
	public synchronized void saveSearchHistoryData(String historyStr,int id){
		if (getSqlHelp()!=null) {
			ContentValues values = new ContentValues();
			values.put(SqlDataHelp.Column_SearchHistory, historyStr);
			values.put(SqlDataHelp.Column_DoctorId, id);
			getSqlHelp().insert(SqlDataHelp.Table_SearchHistory, values);
		}else{
			Log.e("【saveSearchHistoryData】", "getSqlHelp() == null");
		}
	}
	
	/**
	 * 删除离线数据
	 */
	public synchronized void deleteOfflineData(int dataId){
		if(getSqlHelp() != null){
			ArrayList<Integer> whereValue = new ArrayList<Integer>();
			// The single id is wrapped in a list because batchDelete takes a list; the resulting
			// IN clause holds just this one value.
			whereValue.add(dataId);
			getSqlHelp().batchDelete(SqlDataHelp.Table_Offline, SqlDataHelp.Column_Id, whereValue);
		}
		else{
			Log.e("【deleteOfflineData】", "getSqlHelp() == null");
		}
	}
	
	/**
	 * 删除实时数据
	 */
	public synchronized void deleteRealtimeData(ArrayList<Integer> whereValue){
		if(getSqlHelp() != null){
			// whereValue must hold at least one id, because batchDelete strips a trailing comma
			// and fails on an empty list.
			getSqlHelp().batchDelete(SqlDataHelp.Table_Realtime, SqlDataHelp.Column_Id, whereValue);
		}
		else{
			Log.e("【deleteRealtimeData】", "getSqlHelp() == null");
		}
	}
	
	public synchronized void deleteSearchHistoryData(int dataId){
		if(getSqlHelp() != null){
			getSqlHelp().deleteSearchHistory(dataId);
		}
		else{
			Log.e("【deleteSearchHistoryData】", "getSqlHelp() == null");
		}
	}

	public synchronized void clearSearchHistoryData(){
		if(getSqlHelp() != null){
			getSqlHelp().clearSearchHistory();
		}
		else{
			Log.e("【clearSearchHistoryData】", "getSqlHelp() == null");
		}
	}
	
	
	/**
	 * 获取单条离线数据
	 * @return
	 */
	public synchronized OfflineData getOfflineData(){
		OfflineData offlineData = null;
		if(getSqlHelp() != null){
			// Asks for at most one row, ordered by id ascending, so the row with the lowest id
			// comes back.
			Cursor cursor = getSqlHelp().queryCount(SqlDataHelp.Table_Offline, null, null, 1);
			if(cursor.getCount() > 0){
				offlineData = new OfflineData();
				int columnIndex_id = cursor.getColumnIndex(SqlDataHelp.Column_Id);
				int columnIndex_childId = cursor.getColumnIndex(SqlDataHelp.Column_ChildId);
				int columnIndex_mac = cursor.getColumnIndex(SqlDataHelp.Column_Mac);
				int columnIndex_rawData = cursor.getColumnIndex(SqlDataHelp.Column_RawData);
				int columnIndex_sinario = cursor.getColumnIndex(SqlDataHelp.Column_Sinario);
				int columnIndex_hard_ProductModel = cursor.getColumnIndex(SqlDataHelp.Column_HardwareProduct);
				int columnIndex_dataLength = cursor.getColumnIndex(SqlDataHelp.Column_DataLength);
				// The loop reads at most one row and then breaks; on an empty table offlineData
				// stays null and is returned as null.
				while(cursor.moveToNext()){
					offlineData.id = cursor.getInt(columnIndex_id);
					offlineData.childId = cursor.getInt(columnIndex_childId);
					offlineData.mac = cursor.getString(columnIndex_mac);
					offlineData.base64RawData = cursor.getString(columnIndex_rawData);
					offlineData.sinario = cursor.getInt(columnIndex_sinario);
					offlineData.hardwareProduct = cursor.getString(columnIndex_hard_ProductModel);
					offlineData.dataLength = cursor.getInt(columnIndex_dataLength);
					break;
				}
			}
			// The cursor is closed before closeDatabase because queryCount left the database open
			// for it; closeDatabase brings the helper's open count back down.
			cursor.close();
			getSqlHelp().closeDatabase();
		}
		else{
			Log.e("【getOfflineData】", "getSqlHelp() == null");
		}
		return offlineData;
	}
	
	/**
	 * 获取实时数据
	 * @return
	 */
	public synchronized ArrayList<RealtimeData> getRealtimeDatas(){
		ArrayList<RealtimeData> datas = new ArrayList<RealtimeData>();
		if(getSqlHelp() != null){
			// Reads at most 60 rows, lowest ids first.
			Cursor cursor = getSqlHelp().queryCount(SqlDataHelp.Table_Realtime, null, null, 60);
			if(cursor.getCount() > 0){
				int columnIndex_id = cursor.getColumnIndex(SqlDataHelp.Column_Id);
				int columnIndex_childId = cursor.getColumnIndex(SqlDataHelp.Column_ChildId);
				int columnIndex_mac = cursor.getColumnIndex(SqlDataHelp.Column_Mac);
				int columnIndex_measureTime = cursor.getColumnIndex(SqlDataHelp.Column_MeasureTime);
				int columnIndex_temperature = cursor.getColumnIndex(SqlDataHelp.Column_Temperature);
				int columnIndex_showTemperature = cursor.getColumnIndex(SqlDataHelp.Column_ShowTemperature);
				int columnIndex_humidity = cursor.getColumnIndex(SqlDataHelp.Column_Humidity);
				int columnIndex_roomTemperature = cursor.getColumnIndex(SqlDataHelp.Column_RoomTemperature);
				int columnIndex_sinario = cursor.getColumnIndex(SqlDataHelp.Column_Sinario);
				
				// Rows are filtered to the childId of the first row read, and a childId of 0
				// counts as unset. For childIds 0, 3, 3 all three rows are kept. For 5, 5, 7, 5
				// the 7 row is skipped and three rows are returned.
				int oldChildId = 0;
				while(cursor.moveToNext()){
					
					if(oldChildId == 0){
						oldChildId = cursor.getInt(columnIndex_childId);
					}
					else if(oldChildId != cursor.getInt(columnIndex_childId)){
						continue;
					}

					RealtimeData data = new RealtimeData();
					data.id = cursor.getInt(columnIndex_id);
					data.childId = cursor.getInt(columnIndex_childId);
					data.mac = cursor.getString(columnIndex_mac);
					data.measureTime = cursor.getLong(columnIndex_measureTime);
					data.temperature = (float) cursor.getDouble(columnIndex_temperature);
					data.showTemperature = cursor.getDouble(columnIndex_showTemperature);
					data.humidity = (float) cursor.getDouble(columnIndex_humidity);
					data.roomTemperature = (float) cursor.getDouble(columnIndex_roomTemperature);
					data.sinario = cursor.getInt(columnIndex_sinario);
					datas.add(data);
				}
			}
			cursor.close();
			getSqlHelp().closeDatabase();
		}
		else{
			Log.e("【getRealtimeDatas】", "getSqlHelp() == null");
		}
		return datas;
	}
	
	
	public synchronized ArrayList<SearchHistoryInfo> getSearchHistoryDatas(){
		ArrayList<SearchHistoryInfo> datas = new ArrayList<SearchHistoryInfo>();
		if(getSqlHelp() != null){
			// querySearchHistory opens the database and returns every row with no limit or ORDER
			// BY; the closeDatabase below balances that open.
			Cursor cursor = getSqlHelp().querySearchHistory();
			if(cursor.getCount() > 0){
				int columnIndex_id = cursor.getColumnIndex(SqlDataHelp.Column_Id);
				int columnIndex_searchHistory = cursor.getColumnIndex(SqlDataHelp.Column_SearchHistory);
				int columnIndex_doctorId = cursor.getColumnIndex(SqlDataHelp.Column_DoctorId);
				while(cursor.moveToNext()){
					SearchHistoryInfo data = new SearchHistoryInfo();
					data.id = cursor.getInt(columnIndex_id);
					data.history = cursor.getString(columnIndex_searchHistory);
					data.doctorId = cursor.getInt(columnIndex_doctorId);
					datas.add(data);
				}
			}
			cursor.close();
			getSqlHelp().closeDatabase();
			Log.e("SearchHistoryInfo",datas.toString());
		}
		else{
			Log.e("【getSearchHistoryDatas】", "getSqlHelp() == null");
		}
		return datas;
	}
	
}
