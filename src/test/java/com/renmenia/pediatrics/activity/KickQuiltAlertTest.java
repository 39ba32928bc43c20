/*
 * Drives kick-quilt monitoring from ClothingWidget's menu through the notice and the method
 * picker, first in smart mode and then in manual mode. Readings are fed in batches, and after each
 * batch the main looper is idled so the monitor can act. The test then checks the monitor's state,
 * the alert sounds, the pushes on the server and the kick-quilt record. The controller for the
 * method picker is kept, so that the alert's restart intent can be handed to the same instance.
 * That instance shows the kicked-off question and later offers manual mode.
 */
package com.renmenia.pediatrics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.SeekBar;

import com.google.gson.JsonObject;
import com.renmenia.pediatrics.AlarmJob;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.widget.ClothingWidget;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

public class KickQuiltAlertTest extends AlarmJob {

	/**
	 * The account on the test server that the app connects with and that child() reads.
	 */
	private static final String PHONE = "13800000024";

	/**
	 * Kick-quilt monitoring from ClothingWidget's menu. After a stable spell the smart
	 * monitor alerts when the room falls 2 °C under its peak, the manual one when it falls under
	 * the warning line the user set; each alert sounds, tells the server and asks whether the
	 * quilt was kicked off.
	 */
	@Test
	public void alertsWhenTheRoomCoolsAfterAStableSpell() {
		MainActivity main = connected(PHONE);
		readings(36.8, 50, 31, 1);
		click(find(main.getWindow().getDecorView(), ClothingWidget.class).findViewById(R.id.remarkImg));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.layout1));
		click(next(KickLanketsNotice_.class), R.id.btn_read);
		// Built from the intent the notice started and kept as a controller so newIntent can reach
		// this instance after the alert.
		ActivityController<SelectAlertMethodActivity_> select = Robolectric.buildActivity(
				SelectAlertMethodActivity_.class, started(SelectAlertMethodActivity_.class)).setup();
		click(select.get(), R.id.iv_intelligent);
		click(next(IntelligentAlertActivity_.class), R.id.btn_begin_to_monitor);
		Activity monitor = monitor(BeginIntelligentAlertActivity_.class);
		// Ten readings at 31 give the stable spell, so the peak is 31 and the smart line is 29.
		readings(36.8, 50, 31, 10);
		idleFor(Duration.ofSeconds(5));
		assertEquals(monitor.getString(R.string.stable), text(monitor, R.id.iv_state));
		// 29.5 is only 1.5 under the peak, so no sound yet.
		readings(36.8, 50, 29.5, 3);
		idleFor(Duration.ofSeconds(5));
		assertTrue(sounds().isEmpty());
		// 28.5 is 2.5 under the peak, which gives the first alert sound.
		readings(36.8, 50, 28.5, 3);
		idleFor(Duration.ofSeconds(5));
		assertEquals(Arrays.asList(R.raw.cick_lankets), sounds());
		await(() -> server.account(PHONE).getAsJsonArray("pushes").size() == 1);
		// The alert's restart of the method picker is handed to the kept instance, which brings up
		// the question dialog.
		select.newIntent(started(SelectAlertMethodActivity_.class));
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_quilt_open));
		await(() -> child().getAsJsonArray("kickQuilt").size() == 1);

		click(select.get(), R.id.iv_manual);
		Activity manual = next(IntelligentAlertActivity_.class);
		// The manual warning line starts at 28.00°C.
		assertTrue(text(manual, R.id.warningLineTv).endsWith("28.00°C"));
		click(manual, R.id.iv_setTemp);
		// The started intent is kept so the result can be matched to it.
		Intent setting = started(TemplateSettingActivity.class);
		Activity line = Robolectric.buildActivity(TemplateSettingActivity.class, setting).setup().get();
		assertEquals("28.0°C", text(line, R.id.tv_template));
		((SeekBar) line.findViewById(R.id.sb_template)).setProgress(70);
		click(line, R.id.btn_confirm);
		// The result is handed back by hand, because nothing delivers it between these separately
		// built activities.
		shadowOf(manual).receiveResult(setting, shadowOf(line).getResultCode(), shadowOf(line).getResultIntent());
		assertTrue(text(manual, R.id.warningLineTv).endsWith("27.00°C"));
		click(manual, R.id.btn_begin_to_monitor);
		monitor(HandSetQuiltTempActivity_.class);
		readings(36.8, 50, 30.5, 10);
		idleFor(Duration.ofSeconds(5));
		// 27.5 is still above the 27 line, so the count stays at the one earlier sound.
		readings(36.8, 50, 27.5, 3);
		idleFor(Duration.ofSeconds(5));
		assertEquals(1, sounds().size());
		// 26.5 falls under the line: a second sound and a second push.
		readings(36.8, 50, 26.5, 3);
		idleFor(Duration.ofSeconds(5));
		assertEquals(Arrays.asList(R.raw.cick_lankets, R.raw.cick_lankets), sounds());
		await(() -> server.account(PHONE).getAsJsonArray("pushes").size() == 2);
	}

	/**
	 * Takes whichever child entry the account's children object yields first.
	 */
	private JsonObject child() {
		return server.account(PHONE).getAsJsonObject("children").entrySet().iterator().next().getValue().getAsJsonObject();
	}
}
