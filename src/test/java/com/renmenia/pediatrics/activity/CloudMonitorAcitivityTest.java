/*
 * Checks that the cloud monitor screen, started from the home screen's cloud button, shows the
 * statistics last uploaded for the current child. The reading is first sent through BLL to the
 * test server. The started intent is then built into a real activity whose fields are awaited and
 * compared.
 */
package com.renmenia.pediatrics.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.model.RealtimeStatistics;
import com.renmenia.pediatrics.net.response.BooleanResponse;
import com.litesuits.http.response.handler.HttpModelHandler;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CloudMonitorAcitivityTest extends RecordsJob {

	/** The home screen's cloud button shows the current child's latest statistics from the server. */
	@Test
	public void showsCurrentChildsLatestReadings() {
		Activity home = home();
		RealtimeStatistics latest = new RealtimeStatistics();
		latest.child.childId = App.getInstance().getCurrentChildId();
		latest.temperature = 38.25;
		latest.maxTemperature = 38.5;
		latest.humidity = 55;
		latest.heatInterval = 90;
		// The upload completes before the screen opens, so its first fetch already finds these
		// values.
		call((HttpModelHandler<BooleanResponse> h) -> BLL.getInstance().uploadRealtimeStatistics(App.getInstance().getAccountId(), latest, h));

		click(home, R.id.cloudTv);
		Intent intent = shadowOf(home).getNextStartedActivity();
		ActivityController<CloudMonitorAcitivity_> controller = Robolectric.buildActivity(CloudMonitorAcitivity_.class, intent).setup();
		Activity cloud = controller.get();
		await(() -> text(cloud, R.id.tempTv).equals("38.25"));
		assertEquals("38.50", text(cloud, R.id.MaxTempTv));
		assertEquals("55.00", text(cloud, R.id.humidityTv));
		// A heatInterval of 90 is shown as 1.5 with the unit h: 90 / 60 = 1.5.
		assertEquals("1.5", text(cloud, R.id.phyCoolTv));
		assertEquals("h", text(cloud, R.id.timeUnitTv));
		// Mia is the child that home() left current, whose id the uploaded statistics carry.
		assertEquals("Mia", text(cloud, R.id.babyNameTv));
		controller.pause().stop().destroy(); // stops the polling timer
	}
}
