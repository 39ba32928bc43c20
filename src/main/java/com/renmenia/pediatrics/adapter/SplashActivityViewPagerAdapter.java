package com.renmenia.pediatrics.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.renmenia.pediatrics.activity.SplashActivity;

/**
 * The intro pages: one per image of the activity's defaltDrawable, then one blank page. Swiping
 * onto the blank page is what closes the intro (SplashActivity finishes at that index).
 */
public class SplashActivityViewPagerAdapter extends PagerAdapter {

	private final SplashActivity splashActivity;

	public SplashActivityViewPagerAdapter(SplashActivity splashActivity) {
		this.splashActivity = splashActivity;
	}

	@Override
	public int getCount() {
		return splashActivity.defaltDrawable.length + 1;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page;
		if (position < splashActivity.defaltDrawable.length) {
			ImageView imageView = new ImageView(splashActivity.context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(splashActivity.defaltDrawable[position]);
			page = imageView;
		} else {
			page = new View(splashActivity.context);
		}
		container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
