/*
 * Backs a pager whose pages come from PicPreviewActivity.list, which getCount and instantiateItem
 * read on every call, so the page count follows the list as it is when the pager asks. Each page
 * is a new ImageView added to the container and returned as its key, and destroyItem removes that
 * same view.
 */
package com.renmenia.pediatrics.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.renmenia.pediatrics.activity.PicPreviewActivity;

/**
 * One page per image url in the activity's list, each showing the whole image.
 */
public class PicPreviewViewPagerAdapter extends PagerAdapter {

	private final PicPreviewActivity picPreviewActivity;

	public PicPreviewViewPagerAdapter(PicPreviewActivity picPreviewActivity) {
		this.picPreviewActivity = picPreviewActivity;
	}

	@Override
	public int getCount() {
		return picPreviewActivity.list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key instantiateItem returns is the page view itself, so the identity check is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(picPreviewActivity.context);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		ImageLoader.getInstance().displayImage(picPreviewActivity.list.get(position), imageView);
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes the view instantiateItem made for this page; no page view is kept for reuse.
		container.removeView((View) object);
	}
}
