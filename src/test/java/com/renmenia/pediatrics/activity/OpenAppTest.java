package com.renmenia.pediatrics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;

import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.ConstHttp;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 1: opening the app. */
public class OpenAppTest extends AccountJob {

	/** Job 1: a new install asks the server for its addresses and reaches the login screen. */
	@Test
	public void newInstallOpensLogin() {
		assertEquals(LoginActivity_.class, launch().getClass());
		assertEquals(server.url(), ConstHttp.getDomain());
	}

	/**
	 * Job 1: the stored account logs in silently: no child yet -> add-child screen; with a child
	 * -> main screen, whose intro pages show the first time only and close after the last page.
	 */
	@Test
	public void storedAccountLogsInSilently() {
		signUp("13800000101", "123456");
		logIn("13800000101", "123456");
		assertEquals(AddChildrenActivity_.class, launch().getClass());
		addChild("Tom");
		Activity main = launch();
		assertEquals(MainActivity_.class, main.getClass());
		Activity splash = next(main);
		assertEquals(SplashActivity_.class, splash.getClass());
		ViewPager pager = splash.findViewById(R.id.viewPager);
		for (int page = 1; page < pager.getAdapter().getCount(); page++) {
			assertTrue(!splash.isFinishing());
			pager.setCurrentItem(page);
			idle();
		}
		assertTrue(splash.isFinishing());
		main = launch();
		assertEquals(MainActivity_.class, main.getClass());
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
