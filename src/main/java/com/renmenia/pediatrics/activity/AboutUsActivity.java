/*
 * Shows the about-us page. Once the views are bound, it sets the title and loads the page from
 * ConstHttp.getAboutUs() into the WebView, and links followed there also stay inside this WebView.
 */
package com.renmenia.pediatrics.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.ConstHttp;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 关于我们界面：显示服务器给出的关于我们页面（ConstHttp.getAboutUs()）。
 */
@EActivity(R.layout.activity_aboutus)
public class AboutUsActivity extends BaseActivity {

	@ViewById
	WebView wv_aboutus;
	@ViewById
	TextView tv_title;

	@AfterViews
	void initAfterViews() {
		tv_title.setText(R.string.about_us);
		// Links open inside this WebView rather than in another app.
		wv_aboutus.setWebViewClient(new WebViewClient());
		wv_aboutus.loadUrl(ConstHttp.getAboutUs());
	}
}
