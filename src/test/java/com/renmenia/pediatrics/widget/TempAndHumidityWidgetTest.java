package com.renmenia.pediatrics.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.renmenia.device.Thermometer;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.ThermometerJob;
import com.renmenia.pediatrics.activity.MainActivity;
import com.renmenia.pediatrics.activity.MainActivity_;
import com.renmenia.pediatrics.activity.SettingsActivity_;
import com.renmenia.pediatrics.utilities.Kit;
import com.renmenia.pediatrics.utilities.Settings;
import com.renmenia.pediatrics.view.curve.CurveView;

import org.junit.Test;

public class TempAndHumidityWidgetTest extends ThermometerJob {

	/**
	 * The real-time tab draws the readings the app holds; the 15 min and 12 h tabs draw the
	 * server's readings, with the highest one marked.
	 */
	@Test
	public void curveTabsDrawLocalAndServerReadings() throws Exception {
		MainActivity main = homeWithChild("13800000019", "pass1919", "Lily");
		// The Thermometer hooks the device's connection interceptor in its constructor, so it must
		// exist before pullDownAndConnect starts the connection.
		thermometer = new Thermometer(Thermometer.Model.MH80N, MAC);
		Settings.setBondDeviceMac(MAC);
		pullDownAndConnect(main);
		draw(main);
		View tabs = main.findViewById(R.id.timeLayout);
		CurveView curve = main.findViewById(R.id.curveView);

		click(tabs.findViewWithTag("real"));
		measure(3, 38.5, 50, 25);
		// Three samples were measured, so both the drawing and at least three held readings are
		// awaited.
		await(() -> drawsTemperature(curve) && App.getInstance().lastRealtimeDatas.size() >= 3);

		watcherPass();
		await(() -> temps("13800000019").size() >= 3);
		click(tabs.findViewWithTag("15"));
		// Exact float comparison holds because 38.5 is exactly representable.
		await(() -> drawsTemperature(curve) && marked(curve) == 38.5f);
		draw(main);

		click(tabs.findViewWithTag("real"));
		click(tabs.findViewWithTag("12"));
		await(() -> drawsTemperature(curve) && marked(curve) == 38.5f);
		draw(main);
		click(tabs.findViewWithTag("real"));
	}

	/** In °F the home screen shows today's stored maximum converted once, also after the server's answer. */
	@Test
	public void todaysMaximumInFahrenheit() throws Exception {
		MainActivity main = homeWithChild("13800000008", "pass0808", "Max");
		thermometer = new Thermometer(Thermometer.Model.MH80N, MAC);
		Settings.setBondDeviceMac(MAC);
		pullDownAndConnect(main);
		measure(1, 38.5, 50, 25);
		int child = App.getInstance().getCurrentChildId();
		await(() -> App.getInstance().getMaxTemperature(child) > 0);
		Activity settings = open(SettingsActivity_.class);
		click(settings, R.id.rl_templateunit);
		Activity unit = next(settings);
		click(unit, R.id.tv_hswd);
		await(unit::isFinishing);

		MainActivity home = open(MainActivity_.class);
		TextView max = home.findViewById(R.id.todayMaxTempTv);
		View parent = max;
		// Climbs the parents from the text view to its enclosing widget, which must be an ancestor
		// for the loop to end.
		while (!(parent instanceof TempAndHumidityWidget)) {
			parent = (View) parent.getParent();
		}
		TempAndHumidityWidget widget = (TempAndHumidityWidget) parent;
		// The assertion must read the text only after the widget's isGetMaxTemp flag has cleared.
		await(() -> !widget.isGetMaxTemp);
		// The expected text formats with the default locale, like the widget would need to, giving
		// two decimals and the °F suffix.
		assertEquals(String.format("%.2f", Kit.c2f(App.getInstance().getMaxTemperature(child))) + "°F", max.getText().toString());
	}

	private JsonObject temps(String phone) {
		return server.account(phone).getAsJsonObject("children")
				.getAsJsonObject(String.valueOf(App.getInstance().getCurrentChildId())).getAsJsonObject("temps");
	}
}
