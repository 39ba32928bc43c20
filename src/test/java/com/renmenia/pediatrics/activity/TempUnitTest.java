package com.renmenia.pediatrics.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.renmenia.pediatrics.R;

import org.junit.Test;

public class TempUnitTest extends AccountJob {

	/**
	 * The unit picker switches to Fahrenheit and back: the server is sent the new unit and
	 * threshold, and the settings screen shows them converted.
	 */
	@Test
	public void unitChangeReachesServerAndScreen() {
		signUp("13800000801", "123456");
		logIn("13800000801", "123456");
		Activity settings = open(SettingsActivity_.class);
		assertEquals("38.0°C", text(settings, R.id.tv_templatesetting));

		click(settings, R.id.rl_templateunit);
		Activity unit = next(settings);
		click(unit, R.id.tv_hswd);
		await(unit::isFinishing);
		JsonObject info = server.account("13800000801").getAsJsonObject("info");
		assertEquals(1, info.get("temperatureUnit").getAsInt());
		assertEquals(100.4, info.get("highTemperatureThreshold").getAsDouble(), 0.01);
		settings = open(SettingsActivity_.class);
		assertEquals("°F", text(settings, R.id.tv_templateunit));
		assertEquals("100.4°F", text(settings, R.id.tv_templatesetting));

		click(settings, R.id.rl_templateunit);
		unit = next(settings);
		click(unit, R.id.tv_sswd);
		await(unit::isFinishing);
		info = server.account("13800000801").getAsJsonObject("info");
		assertEquals(0, info.get("temperatureUnit").getAsInt());
		assertEquals(38.0, info.get("highTemperatureThreshold").getAsDouble(), 0.01);
		assertEquals("38.0°C", text(open(SettingsActivity_.class), R.id.tv_templatesetting));
	}

	/** A °F account shows its unit and fever line as the server holds them after logging in again. */
	@Test
	public void fahrenheitKeptAfterLoggingInAgain() {
		Activity settings = settings(homeWithChild("13800000802", "123456", "Tom"));
		click(settings, R.id.rl_templateunit);
		Activity unit = next(settings);
		click(unit, R.id.tv_hswd);
		await(unit::isFinishing);
		click(settings, R.id.btn_Logout);
		next(settings);
		settings = settings((MainActivity_) logIn("13800000802", "123456"));
		assertEquals("°F", text(settings, R.id.tv_templateunit));
		assertEquals("100.4°F", text(settings, R.id.tv_templatesetting));
	}
}
