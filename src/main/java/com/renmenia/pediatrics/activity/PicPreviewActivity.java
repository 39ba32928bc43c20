/*
 * Pages through pictures in a ViewPager. The adapter is built from this activity, and the pager
 * opens at the index passed in the position extra.
 */
package com.renmenia.pediatrics.activity;

import android.support.v4.view.ViewPager;

import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.adapter.PicPreviewViewPagerAdapter;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_pic_preview)
public class PicPreviewActivity extends BaseActivity {
	@ViewById ViewPager viewPager;
	
	@Extra public ArrayList<String> list;
	/**
	 * Index of the first page shown. The adapter is set before setCurrentItem, so that page
	 * already exists when the pager moves to it.
	 */
	@Extra int position;
	
	@AfterViews void initAfterView() {
		viewPager.setAdapter(new PicPreviewViewPagerAdapter(this));
		viewPager.setCurrentItem(position);
	}
}
