package com.renmenia.pediatrics.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renmenia.pediatrics.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 帮助详情界面：显示 HelpActivity 传入的网页（extra "URL"），标题为 extra "Title"。
 */
@EActivity(R.layout.activity_help_web)
public class HelpWebActivity extends BaseActivity {

	@ViewById
	WebView wv_help;
	@ViewById
	TextView tv_title;

	@Extra("URL")
	String url;
	@Extra("Title")
	String title;

	@AfterViews
	void initAfterViews() {
		tv_title.setText(title);
		// Links open inside this WebView rather than in another app.
		wv_help.setWebViewClient(new WebViewClient());
		wv_help.loadUrl(url);
	}
}
