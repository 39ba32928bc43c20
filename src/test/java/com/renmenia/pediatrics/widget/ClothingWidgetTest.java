/*
 * Checks how one thermometer reading is rated by the two comfort widgets found in MainActivity's
 * view tree. With the thermometer connected and bonded, a sample of 50 humidity and 32 air
 * temperature must show the same numbers on both widgets. ClothingWidget must rate them
 * comfortable, while EnvironWidget must call the temperature high. The helpers read a widget's
 * texts, its emoji's drawable resource and find a widget by class.
 */
package com.renmenia.pediatrics.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renmenia.device.Thermometer;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.ThermometerJob;
import com.renmenia.pediatrics.activity.MainActivity;
import com.renmenia.pediatrics.utilities.Settings;

import org.junit.Test;

public class ClothingWidgetTest extends ThermometerJob {

	/**
	 * One reading of the thermometer's air sensor (32 °C, 50 %) is comfortable under the
	 * clothes (ClothingWidget) and too warm for a room (EnvironWidget).
	 */
	@Test
	public void clothingAndEnvironmentShowComfortOfTheReadings() throws Exception {
		MainActivity main = homeWithChild("13800000020", "pass2020", "Lily");
		thermometer = new Thermometer(Thermometer.Model.MH80N, MAC);
		Settings.setBondDeviceMac(MAC);
		pullDownAndConnect(main);
		// One sample with body temperature 37.0, humidity 50 and air temperature 32, the value
		// both widgets display.
		measure(1, 37.0, 50, 32);

		View decor = main.getWindow().getDecorView();
		View clothing = find(decor, ClothingWidget.class);
		View environ = find(decor, EnvironWidget.class);
		String unit = App.getInstance().getTempUnit();
		// The test waits only for the clothing widget, then reads the environment widget directly.
		await(() -> text(clothing, R.id.tvTemp).equals("32.0" + unit));
		assertEquals("50.0" + main.getString(R.string.humidity_unit), text(clothing, R.id.tvHumi));
		assertEquals(main.getString(R.string.cloting_temp_comfort), text(clothing, R.id.tvTempTip));
		assertEquals(main.getString(R.string.cloting_humi_comfort), text(clothing, R.id.tvHumiTip));
		assertEquals(R.drawable.ic_level_comfort, emoji(clothing));

		assertEquals("32.0" + unit, text(environ, R.id.tvTemp));
		assertEquals("50.0" + main.getString(R.string.humidity_unit), text(environ, R.id.tvHumi));
		assertEquals(main.getString(R.string.env_temp_high), text(environ, R.id.tvTempTip));
		assertEquals(main.getString(R.string.env_humi_comfort), text(environ, R.id.tvHumiTip));
		assertEquals(R.drawable.ic_level_normal, emoji(environ));
	}

	private static String text(View widget, int id) {
		return ((TextView) widget.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id the emoji's drawable was created from, via its Robolectric shadow.
	 */
	private static int emoji(View widget) {
		return shadowOf(((ImageView) widget.findViewById(R.id.ivEmoji)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Depth-first search that checks the view itself before its children and returns the first
	 * match, or null when none is found.
	 */
	private static View find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
