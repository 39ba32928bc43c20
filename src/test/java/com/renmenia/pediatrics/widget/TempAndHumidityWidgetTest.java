package com.renmenia.pediatrics.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.google.gson.JsonObject;
import com.renmenia.device.Thermometer;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.ThermometerJob;
import com.renmenia.pediatrics.activity.MainActivity;
import com.renmenia.pediatrics.utilities.Settings;
import com.renmenia.pediatrics.view.curve.CurveView;

import org.junit.Test;

public class TempAndHumidityWidgetTest extends ThermometerJob {

	/**
	 * Job 19: the real-time tab draws the readings the app holds; the 15 min and 12 h tabs draw the
	 * server's readings, with the highest one marked.
	 */
	@Test
	public void curveTabsDrawLocalAndServerReadings() throws Exception {
		MainActivity main = homeWithChild("13800000019", "pass1919", "Lily");
		thermometer = new Thermometer(Thermometer.Model.MH80N, MAC);
		Settings.setBondDeviceMac(MAC);
		pullDownAndConnect(main);
		draw(main);
		View tabs = main.findViewById(R.id.timeLayout);
		CurveView curve = (CurveView) main.findViewById(R.id.curveView);

		click(tabs.findViewWithTag("real"));
		measure(3, 38.5, 50, 25);
		await(() -> drawsTemperature(curve) && App.getInstance().lastRealtimeDatas.size() >= 3);

		watcherPass();
		await(() -> temps("13800000019").size() >= 3);
		click(tabs.findViewWithTag("15"));
		await(() -> drawsTemperature(curve) && marked(curve) == 38.5f);
		draw(main);

		click(tabs.findViewWithTag("real"));
		click(tabs.findViewWithTag("12"));
		await(() -> drawsTemperature(curve) && marked(curve) == 38.5f);
		draw(main);
		click(tabs.findViewWithTag("real"));
	}

	private JsonObject temps(String phone) {
		return server.account(phone).getAsJsonObject("children")
				.getAsJsonObject(String.valueOf(App.getInstance().getCurrentChildId())).getAsJsonObject("temps");
	}
}
