package com.renmenia.pediatrics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.google.gson.JsonPrimitive;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.utilities.Settings;

import org.junit.Test;

/** Logging out. */
public class LogoutTest extends AccountJob {

	/**
	 * Log out in the settings -> the server ends the session, the login screen opens; logging
	 * in again in the same process works, with the account's fever alert settings, and the
	 * background uploads (Watcher) run again.
	 */
	@Test
	public void logoutFromSettingsThenLogInAgain() {
		MainActivity_ main = homeWithChild("13800000601", "123456", "Tom");
		Activity settings = settings(main);
		click(settings, R.id.rl_warning); // a new account has the fever alert off
		await(Settings::isOpenFeverAlert);
		click(settings, R.id.rl_templatesetting);
		Activity threshold = next(settings);
		((SeekBar) threshold.findViewById(R.id.sb_template)).setProgress(40); // 35 + 4.0
		click(threshold, R.id.btn_confirm);
		await(threshold::isFinishing);
		String session = Settings.getAccessToken();
		click(settings, R.id.btn_Logout);
		assertEquals(LoginActivity_.class, next(settings).getClass());
		assertTrue(main.isFinishing());
		await(() -> !server.account("13800000601").getAsJsonArray("tokens").contains(new JsonPrimitive(session)));
		int uploaded = server.logs().size();
		assertEquals(MainActivity_.class, logIn("13800000601", "123456").getClass());
		assertEquals(39f, Settings.getFeverAlertTemp(), 0.01f);
		await(() -> server.logs().size() > uploaded);
	}

	/** Back twice on the main screen logs out; opening the app again logs in silently. */
	@Test
	public void backTwiceLogsOut() {
		MainActivity_ main = homeWithChild("13800000602", "123456", "Tom");
		String session = Settings.getAccessToken();
		assertEquals(SplashActivity_.class, next(main).getClass());
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		await(() -> !server.account("13800000602").getAsJsonArray("tokens").contains(new JsonPrimitive(session)));
		int uploaded = server.logs().size();
		assertEquals(MainActivity_.class, launch().getClass());
		await(() -> server.logs().size() > uploaded);
	}
}
