package com.renmenia.pediatrics.view.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel adapter interface
 *
 */
public interface WheelViewAdapter {

	/**
	 * 注册数据集观察者
	 * @param observer
	 */ 
	public void registerDataSetObserver(DataSetObserver observer);
	
	/**
	 * 注销数据集观察者
	 * @param observer
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);
	
	 /**
     * 获取条目数量
     * @return as the positive count of items, or 0 if the adapter is empty
     */
    public int getItemsCount();
    
    /**
     * 获取条目
     * @param index 条目位置,无周期
     * @param convertView 被回收/重用
     * @param parent
     * @return
     */
    public View getItem(final int index, View convertView, final ViewGroup parent);

    /**
   * 获取修饰项供选择
     * @param convertView 被回收/重用
     * @param parent
     * @return
     */
    public View getEmptyItem(View convertView, final ViewGroup parent);
}
