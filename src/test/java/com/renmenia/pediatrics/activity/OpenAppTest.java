package com.renmenia.pediatrics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.support.v4.view.ViewPager;

import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.ConstHttp;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** Opening the app. */
public class OpenAppTest extends AccountJob {

	/** A new install asks the server for its addresses and reaches the login screen. */
	@Test
	public void newInstallOpensLogin() {
		assertEquals(LoginActivity_.class, launch().getClass());
		assertEquals(server.url(), ConstHttp.getDomain());
	}

	/**
	 * The stored account logs in silently: no child yet -> add-child screen; with a child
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

	/**
	 * A newer release on the server is offered: optional, Cancel goes on to the login
	 * screen; mandatory (no Cancel), Download opens the release's URL and the loading screen closes.
	 */
	@Test
	public void newerReleaseIsOffered() {
		server.release("1.1", "http://127.0.0.1/pediatrics-1.1.apk", 1);
		Activity loading = startApp();
		click(update().getButton(DialogInterface.BUTTON_NEGATIVE));
		assertEquals(LoginActivity_.class, after(loading).getClass());

		server.release("2.0", "http://127.0.0.1/pediatrics-2.0.apk", 2);
		ShadowAlertDialog.reset();
		loading = startApp();
		AlertDialog update = update();
		assertEquals(View.GONE, update.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		click(update.getButton(DialogInterface.BUTTON_POSITIVE));
		Intent view = shadowOf(loading).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/pediatrics-2.0.apk", view.getDataString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(loading.isFinishing());
	}

	/**
	 * Opening the app while it runs only brings it to the front: that loading screen closes and
	 * opens nothing, while a real start goes on to the login screen.
	 */
	@Test
	public void broughtToFrontOpensNothing() {
		Activity front = Robolectric.buildActivity(LoadingActivity_.class,
				launchIntent().addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)).setup().get();
		assertEquals(LoginActivity_.class, launch().getClass());
		assertTrue(front.isFinishing());
		assertNull(shadowOf(front).getNextStartedActivity());
	}

	/** A server that answers each request with an error leaves the loading screen on its retry dialog. */
	@Test
	public void serverErrorsOfferARetry() throws IOException {
		AtomicInteger answered = new AtomicInteger();
		HttpServer failing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		failing.createContext("/", exchange -> {
			byte[] body = "{\"errorCode\":3,\"errorMsg\":\"server error\",\"result\":null}".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
			answered.incrementAndGet();
		});
		failing.start();
		try {
			System.setProperty("server.url", "http://127.0.0.1:" + failing.getAddress().getPort());
			Activity loading = startApp();
			await(() -> answered.get() == 3);
			long answersHandled = System.currentTimeMillis() + 500;
			await(() -> System.currentTimeMillis() > answersHandled);
			assertEquals(loading.getString(R.string.notice_get_server_info_incorrect),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		} finally {
			failing.stop(0);
		}
	}

	/** The update dialog the loading screen shows. */
	private static AlertDialog update() {
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(dialog.getContext().getString(R.string.app_update_content), shadowOf(dialog).getMessage());
		return dialog;
	}
}
