/*
 * Shows the knowledge page from ConstHttp.Knowledge in a WebView with JavaScript on. Links load
 * inside the same view. Both the toolbar back icon and the hardware Back key step back through the
 * WebView's history first and only close the activity when there is no page to go back to.
 */
package com.renmenia.pediatrics.activity;

import android.annotation.SuppressLint;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.ConstHttp;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 知识展示activity
 */
@EActivity(R.layout.activity_knowledge)
public class KnowledgeActivity extends BaseActivity {
    @ViewById
    WebView wvContent;
    @ViewById
    TextView tv_title;

    /**
     * Returning true consumes every touch event, so a view it is set on gets no further touch
     * handling.
     */
    View.OnTouchListener webViewOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    };

    /**
     * 在当前WebView中打开链接
     */
    WebViewClient webClient = new WebViewClient() {
        // Loading the URL here and returning true keeps link navigation inside this WebView.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    };

    @SuppressLint("SetJavaScriptEnabled")
    @AfterViews
    protected void initAfterViews() {
        tv_title.setText(R.string.title_knowledge);
        WebSettings webSettings = wvContent.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        wvContent.setVerticalFadingEdgeEnabled(false);
        wvContent.loadUrl(ConstHttp.Knowledge);
        wvContent.setWebViewClient(webClient);
    }


    // 返回键
    @Click
    void iv_left() {
        if (wvContent.canGoBack()) {
            wvContent.goBack();// 返回前一个页面
        } else {
            finish();
        }
    }

    /**
     * Title clicks are taken and ignored.
     */
    @Click
    void tv_title() {
    }

    /**
     * 按下返回键时网页可后退则后退
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b;
        // With no WebView history, the key falls through to default handling, which closes the
        // screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && wvContent.canGoBack()) {
            wvContent.goBack();
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }
}
