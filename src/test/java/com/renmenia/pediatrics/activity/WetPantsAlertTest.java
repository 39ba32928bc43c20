/*
 * Drives wet-pants monitoring end to end with readings fed to a simulated thermometer. The monitor
 * is reached through ClothingWidget's menu, the notice screen and WetPantsActivity. Humidity is
 * then held steady, raised a little and raised further. The checks cover the stable state, the
 * single wet-pants sound, the server push, the monitor finishing, and one wetTrousers record
 * stored once the dialog is answered.
 */
package com.renmenia.pediatrics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.renmenia.pediatrics.AlarmJob;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.widget.ClothingWidget;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

public class WetPantsAlertTest extends AlarmJob {

	private static final String PHONE = "13800000025";

	/**
	 * Wet-pants monitoring from ClothingWidget's menu. After a stable spell of humidity
	 * the monitor alerts when the last readings rise more than 10 % over the lowest: it sounds,
	 * tells the server and WetPantsActivity asks whether the pants were wet.
	 */
	@Test
	public void alertsWhenHumidityRisesAfterAStableSpell() {
		MainActivity main = connected(PHONE);
		readings(36.8, 50, 26, 1);
		click(find(main.getWindow().getDecorView(), ClothingWidget.class).findViewById(R.id.remarkImg));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.layout2));
		click(next(WetPantsNoticeActivity_.class), R.id.btn_read);
		Activity wetPants = next(WetPantsActivity_.class);
		click(wetPants, R.id.btn_begin_to_monitor);
		Activity monitor = monitor(WetPantsMonitorActivity_.class);
		// Ten steady readings at 50 humidity give the monitor its stable spell, whose lowest value
		// is 50.
		readings(36.8, 50, 26, 10);
		idleFor(Duration.ofSeconds(5));
		assertEquals(monitor.getString(R.string.stable), text(monitor, R.id.iv_state));
		// A rise to 59.5, 9.5 above 50, is expected to stay silent; the next step to 61, 11 above,
		// is expected to alert.
		readings(36.8, 59.5, 26, 3);
		idleFor(Duration.ofSeconds(5));
		assertTrue(sounds().isEmpty());
		readings(36.8, 61, 26, 3);
		idleFor(Duration.ofSeconds(5));
		assertEquals(Arrays.asList(R.raw.wet_pants), sounds());
		await(() -> server.account(PHONE).getAsJsonArray("pushes").size() == 1);
		assertTrue(monitor.isFinishing());
		// The finished monitor's result code and intent are handed to WetPantsActivity as the
		// system would on return, which brings up the dialog answered next.
		shadowOf(wetPants).receiveResult(monitor.getIntent(), shadowOf(monitor).getResultCode(), shadowOf(monitor).getResultIntent());
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_quilt_open));
		// The answer is looked up under the account's first child entry in the server's children
		// object.
		await(() -> server.account(PHONE).getAsJsonObject("children").entrySet().iterator().next().getValue()
				.getAsJsonObject().getAsJsonArray("wetTrousers").size() == 1);
	}
}
