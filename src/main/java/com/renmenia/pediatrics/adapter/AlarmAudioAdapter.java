/*
 * Backs a single-choice list of alarm sounds. It keeps its own copy of the AlarmAudio items and
 * one selected position, and each row shows the item's name with a check image that is visible
 * only on the selected row. Callers build it with the first data and selection, then change either
 * through setDatas or setSelectedIndex. Neither of those calls notifyDataSetChanged, so the caller
 * must call it for the list to redraw.
 */
package com.renmenia.pediatrics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.model.AlarmAudio;

import java.util.ArrayList;

public class AlarmAudioAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * Private list filled by copying the caller's elements, so later edits to the caller's list
	 * are not seen until setDatas runs again.
	 */
	private ArrayList<AlarmAudio> itemDatas;
	
	/**
	 * Not bounds-checked: a value such as -1, or one past the end, leaves every row unselected.
	 */
	private int mSelectedIndex;
	
	private int mTextColorSelected;
	private int mTextColorUnselect;
	
	public AlarmAudioAdapter(Context context, ArrayList<AlarmAudio> rawDatas, int selectedIndex) {
		itemDatas = new ArrayList<AlarmAudio>();
		mSelectedIndex = 0;
		
		mTextColorSelected = 0;
		mTextColorUnselect = 0;
		
		this.mContext = context;
		
		setDatas(rawDatas);
		this.mSelectedIndex = selectedIndex;
		
		// Selected rows use the text_default colour and the rest use black. Both colours are
		// resolved once here, which needs mContext to be set first.
		mTextColorSelected = this.mContext.getResources().getColor(R.color.text_default);
		mTextColorUnselect = this.mContext.getResources().getColor(R.color.black);
	}
	
	public void setDatas(ArrayList<AlarmAudio> rawDatas) {
		// Clearing first makes this a full replace; a null argument leaves the list empty rather
		// than throwing.
		itemDatas.clear();
		if(null != rawDatas) {
			itemDatas.addAll(rawDatas);
		}
	}
	
	public int getSelectedIndex() {
		return this.mSelectedIndex;
	}
	
	public void setSelectedIndex(int selectedIndex) {
		this.mSelectedIndex = selectedIndex;
	}
	
	@Override
	public int getCount() {
		return itemDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return itemDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(null == convertView) {
			convertView =  LayoutInflater.from(mContext).inflate(R.layout.item_alarm_audio, null);
			holder = new ViewHolder(convertView);
			
			convertView.setTag(holder);
		}else
			holder = (ViewHolder)convertView.getTag();
		
		AlarmAudio itemData = itemDatas.get(position);
		
		holder.tv_name.setText(itemData.name);
		
		// Both branches set visibility and colour because a recycled row may still carry the other
		// state from an earlier position.
		if(mSelectedIndex == position) {
			holder.iv_selected.setVisibility(View.VISIBLE);
			holder.tv_name.setTextColor(mTextColorSelected);
		} else {
			holder.iv_selected.setVisibility(View.INVISIBLE);
			holder.tv_name.setTextColor(mTextColorUnselect);
		}
		
		
		return convertView;
	}
	
	private class ViewHolder {
		TextView tv_name;
		ImageView iv_selected;
		
		public ViewHolder(View convertView) {
			tv_name = (TextView)convertView.findViewById(R.id.tv_name);
			iv_selected = (ImageView)convertView.findViewById(R.id.iv_selected);
		}
	}

}
