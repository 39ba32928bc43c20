package com.renmenia.pediatrics;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import com.litesuits.http.exception.HttpException;
import com.litesuits.http.response.Response;
import com.litesuits.http.response.handler.HttpModelHandler;
import com.renmenia.common.blecore.BLEManager;
import com.renmenia.device.Thermometer;
import com.renmenia.pediatrics.net.BLL;
import com.renmenia.pediatrics.net.model.Child;
import com.renmenia.pediatrics.net.response.AddChildResponse;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/**
 * Base of the device jobs: an account with one child logged in on MainActivity_, and the
 * stand-in thermometer in range with the phone's Bluetooth on.
 */
public abstract class ThermometerJob extends AppJob {

	protected static final String MAC = "C4:BE:84:16:21:01";

	protected Thermometer thermometer;

	@Before
	public void bluetoothOn() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	@After
	public void forgetThermometer() throws Exception {
		App.getInstance().disconnectAndClean();
		Field instance = BLEManager.class.getDeclaredField("bleManager");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/** Runs the main looper until done holds, for waits longer than await's (a search takes 15 s). */
	public static void await(BooleanSupplier done, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			idle();
		}
	}

	/** Signs up, adds a child on the server and logs in: the screen that opens (MainActivity_). */
	protected Activity logInWithChild(String phone, String password) {
		signUp(phone, password);
		logIn(phone, password);
		Child child = new Child();
		child.name = "Lily";
		child.birthday = System.currentTimeMillis() - 400L * 24 * 3600 * 1000;
		AtomicBoolean done = new AtomicBoolean();
		BLL.getInstance().addChild(App.getInstance().getAccountId(), child, new HttpModelHandler<AddChildResponse>() {
			@Override
			protected void onSuccess(AddChildResponse data, Response res) {
				assertTrue(data.isSuccess());
				done.set(true);
			}

			@Override
			protected void onFailure(HttpException e, Response res) {
				throw new AssertionError(res);
			}
		});
		await(done::get);
		return logIn(phone, password);
	}
}
