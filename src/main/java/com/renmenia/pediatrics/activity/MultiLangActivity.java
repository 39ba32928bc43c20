/*
 * Lists the language choices and applies the tapped one across the app. The four rows are added
 * once, after view injection. A tap passes the row index to the app's language setting and then
 * starts the main screen.
 */
package com.renmenia.pediatrics.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.adapter.MultiLangAdapter;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_multilang)
public class MultiLangActivity extends BaseActivity {

	@ViewById TextView tv_title;
	@ViewById ListView lv_multilang;
	private MultiLangAdapter mAdapter;
	public ArrayList<String> langs = new ArrayList<String>();
	
	@AfterViews protected void initAfterViews(){
		tv_title.setText(R.string.lang);
		
		initData();
		initListener();
	}
	
	/**
	 * Row order sets the index passed to setLanguage: 0 auto, 1 simplified Chinese, 2 traditional
	 * Chinese, 3 English.
	 */
	private void initData(){
		langs.add(getResources().getString(R.string.auto));
		langs.add(getResources().getString(R.string.simplified_chinese));
		langs.add(getResources().getString(R.string.traditional_chinese));
		langs.add(getResources().getString(R.string.English));
		
		mAdapter = new MultiLangAdapter(this);
		lv_multilang.setAdapter(mAdapter);
		mAdapter.notifyDataSetChanged();
	}
	
	private void initListener(){
		lv_multilang.setOnItemClickListener(new MultiLangOnItemClickListener());
	}
	
	class MultiLangOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			app.setLanguage(position);
			Intent intent = new Intent(context, MainActivity_.class);
			// CLEAR_TOP brings an existing main screen forward and finishes every activity above
			// it, this one included.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			
			mAdapter.notifyDataSetChanged();
		}
		
	}
	
}
