/*
 * Lists books with a title, summary, authors and a thumbnail loaded by Universal Image Loader. The
 * thumbnail size is computed once in the constructor from the screen resolution. The inner
 * ViewHolder then applies it to every newly inflated row, so all rows share the same image box
 * size and cropping.
 */
package com.renmenia.pediatrics.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.model.Book;
import com.renmenia.pediatrics.utilities.SystemUtils;

import java.util.ArrayList;

public class DoctorBookAdapter extends BaseAdapter{

	private Context context;
	private ArrayList<Book> itemDatas;
	private int thumbnailWidth;
	private int thumbnailHeight;
	
	public DoctorBookAdapter(Context context, ArrayList<Book> rawDatas) {
		itemDatas = new ArrayList<Book>();
		thumbnailWidth = 0;
		thumbnailHeight = 0;
		
		this.context = context;
		// Divides the first value from getDisplayScreenResolution by 5.5 and truncates it, and the
		// height is 1.2 times that. For example, 1080 gives a width of 196 and then a height of
		// 235. Both values must be set before any row is inflated, because ViewHolder reads them.
		thumbnailWidth = (int)(SystemUtils.getDisplayScreenResolution(context)[0] / 5.5);
		thumbnailHeight = (int)(thumbnailWidth * 1.2);
		
		setDatas(rawDatas);
	}
	
	/**
	 * rawDatas must not be null, since addAll throws on null. The list is replaced rather than
	 * appended to, and no redraw is triggered.
	 */
	public void setDatas(ArrayList<Book> rawDatas) {
		itemDatas.clear();
		itemDatas.addAll(rawDatas);
	}
	
	@Override
	public int getCount() {
		return itemDatas.size();
	}

	@Override
	public Object getItem(int position) {
		// Gives null and 0 for every position, so list clicks must look rows up by position
		// elsewhere.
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
			convertView =  LayoutInflater.from(context).inflate(R.layout.item_doctor_book, null);
			holder = new ViewHolder(convertView);
			
			convertView.setTag(holder);
		}else
			holder = (ViewHolder)convertView.getTag();
		
		Book itemData = itemDatas.get(position);
		
		holder.tv_Title.setText(itemData.title);
		holder.tv_Content.setText(itemData.summary);
		holder.tv_AuthorsValue.setText(itemData.authors);
		
		// thumbnail is passed as the full image address, with no domain prefix added.
		ImageLoader.getInstance().displayImage(itemData.thumbnail, holder.iv_Thumbnail);
		
		
		return convertView;
	}
	
	private class ViewHolder {
		TextView tv_Title;
		TextView tv_Content;
		TextView tv_AuthorsValue;
		ImageView iv_Thumbnail;
		
		public ViewHolder(View convertView) {
			tv_Title = (TextView)convertView.findViewById(R.id.tv_Title);
			tv_Content = (TextView)convertView.findViewById(R.id.tv_Content);
			tv_AuthorsValue = (TextView)convertView.findViewById(R.id.tv_AuthorsValue);
			iv_Thumbnail = (ImageView)convertView.findViewById(R.id.iv_Thumbnail);
			
			// The cast requires the thumbnail's parent in item_doctor_book to be a RelativeLayout.
			// The params are changed in place once per inflated view, not on every bind.
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_Thumbnail.getLayoutParams();
			lp.height = thumbnailHeight;
			lp.width = thumbnailWidth;
			
			// CENTER_CROP fills the fixed box and cuts off the overflow rather than stretching the
			// cover.
			iv_Thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
			
		}
	}

}
