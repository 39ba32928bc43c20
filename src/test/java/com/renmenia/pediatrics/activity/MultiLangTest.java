package com.renmenia.pediatrics.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.ConstHttp;

import org.junit.After;
import org.junit.Test;

import java.util.Locale;

/** The app's language. */
public class MultiLangTest extends AccountJob {

	private final String lang = ConstHttp.Lang;

	@After
	public void restoreLang() {
		ConstHttp.Lang = lang;
	}

	/**
	 * Traditional Chinese picked in the settings is stored, the main screen is opened anew,
	 * later screens use its locale and show its texts, the picker marks it and the server is asked
	 * in it.
	 */
	@Test
	public void pickLanguage() {
		Activity settings = settings(homeWithChild("13800000701", "123456", "Tom"));
		click(settings, R.id.iv_lang);
		Activity langs = next(settings);
		shadowOf((ListView) langs.findViewById(R.id.lv_multilang)).performItemClick(2);
		assertEquals(2, App.getInstance().getLanguage());
		assertEquals("zh-hk", ConstHttp.Lang);
		assertEquals(MainActivity_.class, next(langs).getClass());
		Activity again = open(MultiLangActivity_.class);
		assertEquals(Locale.TRADITIONAL_CHINESE, again.getResources().getConfiguration().getLocales().get(0));
		assertEquals("語言", text(again, R.id.tv_title));
		ListView list = again.findViewById(R.id.lv_multilang);
		assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.iv_ischecked).getVisibility());
		assertEquals(MainActivity_.class, launch().getClass());
		assertEquals("zh-hk", server.account("13800000701").get("lang").getAsString());
	}
}
