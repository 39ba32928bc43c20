/*
 * Checks the settings screen's fever alert on a new account. Turning it on shows the threshold row
 * and sets highTemperatureAlarm on the server, and the slider screen saves a threshold. Turning it
 * off needs a dialog whose result is handed back to settings. The kick-quilt and wet-pants
 * switches are checked after reopening the screen. info() reads the account info the server
 * stores.
 */
package com.renmenia.pediatrics.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.google.gson.JsonObject;
import com.renmenia.pediatrics.AppJob;
import com.renmenia.pediatrics.R;

import org.junit.Test;

public class FeverAlertTest extends AppJob {

	/**
	 * The fever alert switch and threshold go to the server (turning it off after the
	 * dialog's confirmation); the kick-quilt and wet-pants switches are kept.
	 */
	@Test
	public void switchesAndThreshold() {
		signUp("13800000901", "123456");
		logIn("13800000901", "123456");
		Activity settings = open(SettingsActivity_.class);
		// A new account starts with the alert off, so the threshold row is hidden.
		assertEquals(View.GONE, settings.findViewById(R.id.rl_templatesetting).getVisibility());

		click(settings, R.id.rl_warning);
		View template = settings.findViewById(R.id.rl_templatesetting);
		await(() -> template.getVisibility() == View.VISIBLE);
		assertEquals(1, info().get("highTemperatureAlarm").getAsInt());

		click(settings, R.id.rl_templatesetting);
		Activity slider = next(settings);
		((SeekBar) slider.findViewById(R.id.sb_template)).setProgress(35);
		assertEquals("38.5°C", text(slider, R.id.tv_template));
		click(slider, R.id.btn_confirm);
		await(slider::isFinishing);
		assertEquals(38.5, info().get("highTemperatureThreshold").getAsDouble(), 0.01);
		assertEquals(1, info().get("highTemperatureAlarm").getAsInt());

		click(settings, R.id.rl_warning);
		Activity dialog = next(settings);
		click(dialog, R.id.tv_confirm);
		// The dialog's result goes back with no data; only its result code reaches settings.
		shadowOf(settings).receiveResult(dialog.getIntent(), shadowOf(dialog).getResultCode(), null);
		await(() -> template.getVisibility() == View.GONE);
		assertEquals(0, info().get("highTemperatureAlarm").getAsInt());

		// The kick-quilt switch starts on; each click toggles a switch, and reopening the screen
		// shows the kept state.
		assertEquals(R.drawable.on_switch, image(settings, R.id.iv_cick));
		click(settings, R.id.rl_cick);
		click(settings, R.id.rl_wet_pants);
		settings = open(SettingsActivity_.class);
		assertEquals(R.drawable.off_switch, image(settings, R.id.iv_cick));
		assertEquals(R.drawable.off_switch, image(settings, R.id.iv_wet_pants));
		// The alert stays off from the confirmed dialog above, while the threshold set earlier is
		// still shown.
		assertEquals(R.drawable.off_switch, image(settings, R.id.iv_warning));
		assertEquals("38.5°C", text(settings, R.id.tv_templatesetting));
	}

	private JsonObject info() {
		return server.account("13800000901").getAsJsonObject("info");
	}

	/**
	 * Returns the resource id the switch image was created from, for on_switch and off_switch
	 * checks.
	 */
	private static int image(Activity screen, int id) {
		return shadowOf(((ImageView) screen.findViewById(id)).getDrawable()).getCreatedFromResId();
	}
}
