package com.renmenia.pediatrics.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.renmenia.pediatrics.AppJob;
import com.renmenia.pediatrics.R;

import org.junit.Test;

public class TempUnitTest extends AppJob {

	/** Job 8: the unit picker switches to Fahrenheit; the server and the settings screen follow. */
	@Test
	public void switchToFahrenheit() {
		signUp("13800000801", "123456");
		logIn("13800000801", "123456");
		Activity settings = open(SettingsActivity_.class);
		System.out.println("XX " + text(settings, R.id.tv_templateunit) + " " + text(settings, R.id.tv_templatesetting));
		click(settings, R.id.rl_templateunit);
		Activity unit = next(settings);
		click(unit, R.id.tv_hswd);
		await(unit::isFinishing);
		JsonObject info = server.account("13800000801").getAsJsonObject("info");
		System.out.println("XX " + info);
		settings = open(SettingsActivity_.class);
		System.out.println("XX " + text(settings, R.id.tv_templateunit) + " " + text(settings, R.id.tv_templatesetting));
	}
}
