/*
 * Checks the alarm settings screen. Each row opens a list screen whose choice is handed back as a
 * result, and reopening the settings shows that both choices were kept.
 */
package com.renmenia.pediatrics.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.renmenia.pediatrics.AppJob;
import com.renmenia.pediatrics.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

public class AlarmSoundPeriodTest extends AppJob {

	/** A tapped sound is previewed; the chosen sound and period are kept and shown. */
	@Test
	public void chooseSoundAndPeriod() {
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every source gets a 3 s length, so a preview can prepare and is still started when
		// checked. The listener collects each player's shadow in the order the players are
		// created.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		signUp("13800001001", "123456");
		logIn("13800001001", "123456");
		Activity alarms = open(AlarmSettingsActivity_.class);
		assertEquals("Alarm sound 1", text(alarms, R.id.tv_alarm_audio_value));

		click(alarms, R.id.rl_alarm_audio);
		Activity sounds = next(alarms);
		tap(sounds, "Alarm sound 3");
		// The newest player is the one the tap created.
		ShadowMediaPlayer preview = players.get(players.size() - 1);
		assertEquals(R.raw.alarm_03, preview.getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, preview.getState());
		click(sounds, R.id.tv_confirm);
		// The list screen was built separately, so its result code is delivered to the settings
		// screen by hand, with no data.
		shadowOf(alarms).receiveResult(sounds.getIntent(), shadowOf(sounds).getResultCode(), null);
		assertEquals("Alarm sound 3", text(alarms, R.id.tv_alarm_audio_value));

		click(alarms, R.id.rl_alarm_period);
		Activity periods = next(alarms);
		tap(periods, "Every 3 hours");
		click(periods, R.id.tv_confirm);
		shadowOf(alarms).receiveResult(periods.getIntent(), shadowOf(periods).getResultCode(), null);
		assertEquals("Every 3 hours", text(alarms, R.id.tv_alarm_period_value));

		// A newly built screen shows these choices only if they were stored.
		alarms = open(AlarmSettingsActivity_.class);
		assertEquals("Alarm sound 3", text(alarms, R.id.tv_alarm_audio_value));
		assertEquals("Every 3 hours", text(alarms, R.id.tv_alarm_period_value));
	}

	private static void tap(Activity screen, String item) {
		shadowOf((ListView) screen.findViewById(R.id.lv_content)).clickFirstItemContainingText(item);
		idle();
	}
}
