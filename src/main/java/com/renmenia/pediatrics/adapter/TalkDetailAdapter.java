package com.renmenia.pediatrics.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.activity.TalkDetailActivity;
import com.renmenia.pediatrics.net.model.Talk;

import java.util.ArrayList;

/**
 * 对话详情适配器: the doctor's entries (author "2") on the left with the doctor's avatar, the
 * user's on the right. An entry of type "2" is an image whose url is its content; tapping it
 * reaches the OnCustomListener with the row's position. Other entries show their content as text.
 */
public class TalkDetailAdapter extends BaseAdapter {

	private final TalkDetailActivity talkDetailActivity;
	/**
	 * The activity's list, held by reference: the activity refills it and then notifies.
	 */
	private final ArrayList<Talk> list;
	private OnCustomListener onCustomListener;

	public TalkDetailAdapter(TalkDetailActivity talkDetailActivity, ArrayList<Talk> list) {
		this.talkDetailActivity = talkDetailActivity;
		this.list = list;
	}

	public void setOnCustomListener(OnCustomListener onCustomListener) {
		this.onCustomListener = onCustomListener;
	}

	/**
	 * Empties the list and the rows.
	 */
	public void clearList() {
		list.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(talkDetailActivity.context, R.layout.lv_item_talk_detail, null);
			holder.ll_doctor = (LinearLayout) convertView.findViewById(R.id.ll_doctor);
			holder.iv_doctor = (ImageView) convertView.findViewById(R.id.iv_doctor);
			holder.tv_record = (TextView) convertView.findViewById(R.id.tv_record);
			holder.iv_record = (ImageView) convertView.findViewById(R.id.iv_record);
			holder.ll_my = (LinearLayout) convertView.findViewById(R.id.ll_my);
			holder.iv_my = (ImageView) convertView.findViewById(R.id.iv_my);
			holder.tv_ask = (TextView) convertView.findViewById(R.id.tv_ask);
			holder.iv_ask = (ImageView) convertView.findViewById(R.id.iv_ask);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Talk talk = list.get(position);
		boolean fromDoctor = TextUtils.equals(talk.author, "2");
		holder.ll_doctor.setVisibility(fromDoctor ? View.VISIBLE : View.GONE);
		holder.ll_my.setVisibility(fromDoctor ? View.GONE : View.VISIBLE);
		if (fromDoctor) {
			showAvatar(holder.iv_doctor, talk.tx);
			showContent(talk, position, holder.tv_record, holder.iv_record);
		} else {
			showAvatar(holder.iv_my, talk.avatar);
			showContent(talk, position, holder.tv_ask, holder.iv_ask);
		}
		return convertView;
	}

	private void showAvatar(ImageView imageView, String url) {
		// An empty avatar url shows the default image without calling the loader.
		if (TextUtils.isEmpty(url)) {
			imageView.setImageResource(R.drawable.bg_avatar_default);
		} else {
			ImageLoader.getInstance().displayImage(url, imageView);
		}
	}

	private void showContent(Talk talk, final int position, TextView textView, ImageView imageView) {
		// Both views are set every time, because a recycled row keeps the state of its last entry.
		if (TextUtils.equals(talk.type, "2")) {
			textView.setVisibility(View.GONE);
			imageView.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(talk.content, imageView);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onCustomListener != null) {
						onCustomListener.onCustomerListener(v, position);
					}
				}
			});
		} else {
			imageView.setVisibility(View.GONE);
			imageView.setOnClickListener(null);
			textView.setVisibility(View.VISIBLE);
			textView.setText(talk.content);
		}
	}

	class ViewHolder {
		LinearLayout ll_doctor;
		ImageView iv_doctor;
		TextView tv_record;
		ImageView iv_record;
		LinearLayout ll_my;
		ImageView iv_my;
		TextView tv_ask;
		ImageView iv_ask;
	}
}
