package com.renmenia.pediatrics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;

import com.renmenia.pediatrics.AppJob;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.ConstHttp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

public class InfoPagesTest extends AppJob {

	/**
	 * About us and the knowledge page open the pages at the addresses the server gave when
	 * the app started, a help topic its page on the app's PHP domain; the server serves each.
	 */
	@Test
	public void pagesOpenFromServerAddresses() throws Exception {
		// the app opens from its launcher, which asks the server for its addresses
		Context context = RuntimeEnvironment.getApplication();
		Activity loading = Robolectric.buildActivity(LoadingActivity_.class,
				context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())).setup().get();
		await(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return shadowOf(loading).peekNextStartedActivity() != null;
		});
		signUp("13800001201", "123456");
		logIn("13800001201", "123456");

		Activity settings = open(SettingsActivity_.class);
		click(settings, R.id.rl_about);
		Activity about = next(settings);
		assertEquals(server.url() + "/about/us?&lang=en", page(about, R.id.wv_aboutus));
		assertTrue(served(page(about, R.id.wv_aboutus)).contains("About us"));

		Activity help = open(HelpActivity_.class);
		shadowOf((ListView) help.findViewById(R.id.lv_help)).clickFirstItemContainingText("Body temperature");
		Activity topic = next(help);
		assertEquals("Body temperature", text(topic, R.id.tv_title));
		assertEquals(ConstHttp.getPHPDomain() + "/help/help2/lan/en", page(topic, R.id.wv_help));
		assertTrue(served(page(topic, R.id.wv_help)).contains("Body temperature"));

		Activity knowledge = open(KnowledgeActivity_.class);
		assertEquals(server.url() + "/list.html", page(knowledge, R.id.wvContent));
		assertTrue(served(page(knowledge, R.id.wvContent)).contains("<li>"));
	}

	private static String page(Activity screen, int id) {
		return shadowOf((WebView) screen.findViewById(id)).getLastLoadedUrl();
	}

	/** The page the server answers for the address's path and query. */
	private String served(String address) throws Exception {
		URI uri = new URI(address);
		try (InputStream in = new URL(server.url() + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery())).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
