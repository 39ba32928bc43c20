package com.renmenia.pediatrics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renmenia.common.blecore.BLEManager;
import com.renmenia.common.blecore.model.DeviceInfo;
import com.renmenia.device.Thermometer;
import com.renmenia.pediatrics.activity.MainActivity;
import com.renmenia.pediatrics.view.curve.CurveHandlerData;
import com.renmenia.pediatrics.view.curve.CurveView;
import com.renmenia.pediatrics.view.curve.PathData;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Base of the device jobs: an account with one child logged in on MainActivity_, the phone's
 * Bluetooth on and the stand-in thermometer (stubs/device) in range.
 */
public abstract class ThermometerJob extends AppJob {

	protected static final String MAC = "C4:BE:84:16:21:01";

	protected Thermometer thermometer;

	@Before
	public void bluetoothOn() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	/** BLEManager is a singleton bound to the App of the test that made it: the next test makes its own. */
	@After
	public void forgetThermometer() throws Exception {
		App.getInstance().disconnectAndClean();
		Field instance = BLEManager.class.getDeclaredField("bleManager");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** The user pulls the main screen down and waits while the thermometer advertises: connected (status 4). */
	protected void pullDownAndConnect(MainActivity main) {
		View pullDownView = main.findViewById(R.id.pullDownView);
		long t = SystemClock.uptimeMillis();
		pullDownView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int y = 120; y <= 500; y += 20) {
			pullDownView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		pullDownView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500, 0));
		idle();
		long[] advertised = { 0 };
		await(() -> {
			if (System.currentTimeMillis() - advertised[0] > 1000) {
				advertised[0] = System.currentTimeMillis();
				thermometer.advertise();
			}
			DeviceInfo info = App.getInstance().findDevice();
			return info != null && info.isUnobstructed();
		}, 30000);
	}

	/** Lays the screen out and draws it once, as a device does before anyone taps it. */
	protected static void draw(Activity screen) {
		View decor = screen.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/**
	 * Readings the thermometer takes, one a second (the device stamps them with its clock; the app
	 * smooths only readings 4-6 s apart).
	 */
	protected void measure(int count, double temperature, double humidity, double envTemp) throws InterruptedException {
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				Thread.sleep(1000);
			}
			thermometer.sendSample(temperature, humidity, envTemp);
			idle();
		}
	}

	/**
	 * One pass of Watcher for this login. The app's own Watcher uploads stored readings 5 minutes
	 * apart (its first pass ran at login, before any reading); a second Watcher of the same login
	 * makes that pass at once.
	 */
	protected static void watcherPass() {
		new Watcher(App.getInstance(), App.getInstance().getLoginTime()).start();
	}

	/** Whether the curve holds a temperature path to draw. */
	@SuppressWarnings("unchecked")
	protected static boolean drawsTemperature(CurveView curve) {
		for (PathData path : (List<PathData>) field(curve, "pathList")) {
			if (path.getType() == CurveHandlerData.PATH_TYPE_TEMP) {
				return true;
			}
		}
		return false;
	}

	/** The temperature the curve's tooltip marks as the highest (0: none). */
	protected static float marked(CurveView curve) {
		return (Float) field(curve, "maxTemp");
	}

	private static Object field(Object owner, String name) {
		try {
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}
}
