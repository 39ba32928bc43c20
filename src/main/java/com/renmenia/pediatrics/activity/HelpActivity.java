/*
 * Lists four help topics and opens the matching web help page in HelpWebActivity_, with the page
 * language taken from the app's language setting.
 */
package com.renmenia.pediatrics.activity;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.adapter.HelpAdapter;
import com.renmenia.pediatrics.net.ConstHttp;

import java.util.ArrayList;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 帮助界面
 *
 */
@EActivity(R.layout.activity_help)
public class HelpActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	@ViewById ListView lv_help; // 帮助内容
	@ViewById TextView tv_title; // 标题
	/**
	 * Topic titles; a row's position picks both the title passed on and the helpN page.
	 */
	public ArrayList<String> data;
	String lan = "";

	@AfterViews
	void initAfterViews() {
		tv_title.setText(R.string.help);
		initData();
		initListener();
		lv_help.setAdapter(new HelpAdapter(this));
	}

	/**
	 * 初始化listviiew 展示数据
	 */
	private void initData() {
		data = new ArrayList<String>();
		data.add(getResources().getString(R.string.help_device));
		data.add(getResources().getString(R.string.help_temp));
		data.add(getResources().getString(R.string.help_clothing));
		data.add(getResources().getString(R.string.help_env));
		
		getLanguage();
	}
	
	/**
	 * 0.跟随系统 1.简体中文 2.繁体中文 3.英文
	 */
	@SuppressLint("DefaultLocale")
	private void getLanguage() {
		int language = app.getLanguage();
		
		switch (language) {
		case 0:

			Configuration config = getResources().getConfiguration();
			config.locale = Locale.getDefault();
			String country = config.locale.getCountry();
			country = country.toLowerCase();
			
			if (country.equals("cn")) {
				lan = "cn";
			} else if (country.equals("tw")) {
				lan = "ft";
			} else {
				lan = "en";
			}
			
		  break;
		case 1:
			lan = "cn";
		 break;
		case 2:
			lan = "ft";
		 break;
		case 3:
			lan = "en";
		 break;
		}	
	}

	
	
	// 点击事件
	private void initListener() {
		lv_help.setOnItemClickListener(this);
	}

		@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String url = "";
		String title = data.get(position);
		// Positions 0 to 3 map to help1 to help4, and the URL ends with the lan code; position 1
		// with lan en gives the domain plus /help/help2/lan/en.
		switch (position) {
		case 0:
			url = ConstHttp.getPHPDomain() + "/help/help1/lan/" + lan;
		
			break;
		case 1:
			url = ConstHttp.getPHPDomain() + "/help/help2/lan/" + lan;
			break;
		case 2:
			url = ConstHttp.getPHPDomain() + "/help/help3/lan/" + lan;
			
			break;
		case 3:
			url = ConstHttp.getPHPDomain() + "/help/help4/lan/" + lan;
			break;
			
		}

		HelpWebActivity_.intent(context).extra("URL", url).extra("Title", title).start();
	}

}
