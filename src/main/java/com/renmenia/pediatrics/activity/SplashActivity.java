/*
 * Shows a six-image intro in a ViewPager, picking Simplified Chinese, Traditional Chinese or
 * English images from the app's language setting or, when that is 0, from the system locale. The
 * screen closes itself once the pager reports a current page index equal to the number of images.
 * All keys are ignored, so the back key cannot close it.
 */
package com.renmenia.pediatrics.activity;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.adapter.SplashActivityViewPagerAdapter;

import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_splash)
public class SplashActivity extends BaseActivity {
	@ViewById
	public ViewPager viewPager;
	/**
	 * Replaced in initData by one of the three image arrays; an unknown language index leaves
	 * these six zero entries in place.
	 */
	public int[] defaltDrawable = new int[6];
	private int[] drawable_CN = { R.drawable.first, R.drawable.second,
			R.drawable.third, R.drawable.fourth, R.drawable.fifth,
			R.drawable.sixth };
	private int[] drawable_EN = { R.drawable.first_en, R.drawable.second_en,
			R.drawable.third_en, R.drawable.fourth_en, R.drawable.fifth_en,
			R.drawable.sixth_en };
	private int[] drawable_TW = { R.drawable.first_tw, R.drawable.second_tw,
			R.drawable.third_tw, R.drawable.fourth_tw, R.drawable.fifth_tw,
			R.drawable.sixth_tw };

	@AfterViews
	void initAfterViews() {
		initData();
		viewPager.setAdapter(new SplashActivityViewPagerAdapter(this));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				int currentItem = viewPager.getCurrentItem();
				// The current index equals the image count only on the page after the last image.
				// Example: with 6 images, index 6 is the seventh page, so the intro closes only if
				// the adapter supplies that extra page.
				if (currentItem == defaltDrawable.length) {
					finish();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	@SuppressLint("DefaultLocale")
	private void initData() {

		// 0 follows the system locale and 1, 2 and 3 force Chinese, Traditional Chinese and
		// English images.
		int languageIndex = app.getLanguage();
		switch (languageIndex) {
		case 0:
			Configuration configuration = getResources().getConfiguration();
			configuration.locale = Locale.getDefault();
			// The country code is lowercased so that, for example, "CN" matches "cn"; any country
			// other than cn or tw gets the English images.
			String country = configuration.locale.getCountry().toLowerCase();
			if (country.equals("cn")) {
				defaltDrawable = drawable_CN;
			} else if (country.equals("tw")) {
				defaltDrawable = drawable_TW;
			} else {
				defaltDrawable = drawable_EN;
			}
			break;
		case 1:
			defaltDrawable = drawable_CN;
			break;
		case 2:
			defaltDrawable = drawable_TW;
			break;
		case 3:
			defaltDrawable = drawable_EN;
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false for every key without calling super means the back key does not finish
		// this screen.
		return false;
	}
}
