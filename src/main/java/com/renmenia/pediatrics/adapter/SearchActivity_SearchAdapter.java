/*
 * Lists SearchActivity.searchData as plain text rows. getCount, getItem and getView each read that
 * list directly, so its contents at call time decide what is shown. getItem returns the string
 * itself and getItemId the position. Rows are bare TextViews built in code, not inflated from a
 * layout.
 */
package com.renmenia.pediatrics.adapter;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.activity.SearchActivity;
import com.renmenia.pediatrics.utilities.Kit;

/**
 * 搜索结果适配器: one line per doctor name found. It reads the activity's searchData on every
 * call; rows look like the search history rows without the clock.
 */
public class SearchActivity_SearchAdapter extends BaseAdapter {

	private final SearchActivity searchActivity;

	public SearchActivity_SearchAdapter(SearchActivity searchActivity) {
		this.searchActivity = searchActivity;
	}

	@Override
	public int getCount() {
		return searchActivity.searchData.size();
	}

	@Override
	public Object getItem(int position) {
		return searchActivity.searchData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		// A recycled row is reused only when it is a TextView; null or any other view gets a new
		// one, styled below.
		if (convertView instanceof TextView) {
			tv = (TextView) convertView;
		} else {
			// The Kit.dp2px result is used as the padding on all four sides.
			int padding = Kit.dp2px(10, searchActivity.getResources());
			tv = new TextView(searchActivity.context);
			tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT));
			tv.setTextColor(searchActivity.getResources().getColor(R.color.black_text));
			tv.setTextSize(18);
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setPadding(padding, padding, padding, padding);
		}
		// The text is set on every call, because a recycled view still shows its previous row.
		tv.setText(searchActivity.searchData.get(position));
		return tv;
	}
}
