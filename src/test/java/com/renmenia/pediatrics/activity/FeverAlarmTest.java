package com.renmenia.pediatrics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renmenia.pediatrics.AlarmJob;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.utilities.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class FeverAlarmTest extends AlarmJob {

	private static final String PHONE = "13800000023";

	/**
	 * With the fever alert switched on (a new account has it off), readings under the
	 * threshold (38.0 °C) raise nothing; one at the threshold sounds the alarm, opens the fever
	 * dialog and reaches the server, which adds the push-history entry. "Got it" stops the sound.
	 */
	@Test
	public void aReadingAtTheThresholdRaisesTheAlarm() {
		connected(PHONE);
		click(open(SettingsActivity_.class), R.id.rl_warning);
		await(Settings::isOpenFeverAlert);
		readings(37.9, 50, 25, 3);
		Intent started;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			assertNotEquals(R.string.tips_fever_alert, started.getIntExtra("mTitleId", 0));
		}
		assertTrue(sounds().isEmpty());
		readings(38.0, 50, 25, 1);
		Intent dialog = feverDialog();
		assertEquals(Arrays.asList(Settings.getAlarmAudioValue()), sounds());
		assertTrue(playing());
		await(() -> server.account(PHONE).getAsJsonArray("pushes").size() == 1);
		click(Robolectric.buildActivity(DialogActivity_.class, dialog).setup().get(), R.id.tv_cancel);
		assertFalse(playing());
	}

	/**
	 * The threshold is kept in the unit shown: in Fahrenheit (100.4 °F after the unit screen) a
	 * reading of 38.0 °C is at it. The fever dialog, recreated (the phone turned), still stops
	 * the sound.
	 */
	@Test
	public void inFahrenheitTheThresholdIsConverted() {
		connected(PHONE);
		click(open(SettingsActivity_.class), R.id.rl_warning);
		await(Settings::isOpenFeverAlert);
		click(open(ChangeTempUnitActivity.class), R.id.tv_hswd);
		await(() -> Settings.getFeverAlertTemp() == 100.4f);
		readings(38.0, 50, 25, 3);
		Intent dialog = feverDialog();
		await(() -> server.account(PHONE).getAsJsonArray("pushes").size() == 1);
		click(Robolectric.buildActivity(DialogActivity_.class, dialog).setup().recreate().get(), R.id.tv_cancel);
		assertFalse(playing());
	}

	/** The fever dialog the app starts, passing over its notice that the alert is on. */
	private static Intent feverDialog() {
		Intent dialog;
		do {
			dialog = started(DialogActivity_.class);
		} while (dialog.getIntExtra("mTitleId", 0) != R.string.tips_fever_alert);
		return dialog;
	}
}
