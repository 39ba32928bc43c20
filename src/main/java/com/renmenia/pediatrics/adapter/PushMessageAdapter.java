/*
 * Lists push messages in a ListView, one item_push_message row each, recycling rows through a
 * tagged ViewHolder. getView sets the title and content directly. It turns each pushTime into a
 * relative label through formatTime, which compares it with the current clock and reads the "n
 * days ago" and "yesterday" texts from the context's resources.
 */
package com.renmenia.pediatrics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.model.PushMessage;
import com.renmenia.pediatrics.utilities.TimeUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * 系统消息列表适配器: title, time and content of each push message, the time labelled as in
 * DoctorNotificationAdapter.
 */
public class PushMessageAdapter extends BaseAdapter{

	private Context context;
	
	private ArrayList<PushMessage> itemDatas;
	
	public PushMessageAdapter(Context context, ArrayList<PushMessage> rawDatas) {
		itemDatas = new ArrayList<PushMessage>();
		
		this.context = context;
		setDatas(rawDatas);
	}
	
	/**
	 * Copies the elements into the adapter's own list. A null argument throws from addAll, and no
	 * notifyDataSetChanged is sent.
	 */
	public void setDatas(ArrayList<PushMessage> rawDatas) {
		itemDatas.clear();
		itemDatas.addAll(rawDatas);
	}
	
	@Override
	public int getCount() {
		return itemDatas.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
		if(null == convertView) {
			convertView =  LayoutInflater.from(context).inflate(R.layout.item_push_message, null);
			holder = new ViewHolder(convertView);
			
			convertView.setTag(holder);
		}else
			holder = (ViewHolder)convertView.getTag();
		
		PushMessage itemData = itemDatas.get(position);
		
		holder.tv_AlertTitle.setText(itemData.title);
		holder.tv_Time.setText(formatTime(itemData.pushTime));
		holder.tv_Content.setText(itemData.content);
		
		return convertView;
	}
	
	
	/**
	 * pushTime is in milliseconds, as new Date takes it. The branches are tried in order: same day
	 * as now gives the clock time, and isAftertime gives a full date. A span above one day gives
	 * the count, e.g. 3 followed by message_nday_ago. Anything left gives message_yesterday.
	 */
	private String formatTime(long pushTime) {
		String ret = pushTime + "";
		
		Date date = new Date(pushTime);
		Date nowDate = new Date(System.currentTimeMillis());

		if (TimeUtil.isSameDay( nowDate, date)) {
			ret = TimeUtil.getDateStringByHM(date);
		}
		else if (TimeUtil.isAftertime(date, nowDate)) {
			ret = TimeUtil.getDateStringByENYMD(date);
		}
		else if(TimeUtil.getDaySpan(date,nowDate)>1){
			ret = 	 TimeUtil.getDaySpan(date,nowDate)
					+ context.getResources().getString(R.string.message_nday_ago);
		}
		else {
			ret = context.getResources().getString(R.string.message_yesterday);
		}
		
		return ret;
	}
	
	
	private class ViewHolder {
		TextView tv_Time;
		TextView tv_Content;
		TextView tv_AlertTitle;
		
		public ViewHolder(View convertView){
			tv_Time = (TextView)convertView.findViewById(R.id.tv_Time);
			tv_Content = (TextView)convertView.findViewById(R.id.tv_Content);
			tv_AlertTitle = (TextView)convertView.findViewById(R.id.tv_AlertTitle);
		}
		
	}

}
