/*
 * Runs the same search, connect and sampling flow once per thermometer model, each with its device
 * type and scan filter. A simulated Thermometer at a fixed MAC advertises and sends a sample, and
 * one receiver collects BLEManager's broadcasts for status changes and sampling data. BLEManager
 * is a singleton, so tearDown clears its static field before the next model runs.
 */
package com.renmenia.common.blecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.renmenia.common.blecore.interfaces.ISamplingData;
import com.renmenia.common.blecore.model.DeviceInfo;
import com.renmenia.common.blecore.model.DeviceType;
import com.renmenia.common.blecore.model.OnSearchReturn;
import com.renmenia.common.blecore.utils.BLEScanFilter;
import com.renmenia.device.Thermometer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The BLE core (blecore) as a library. BLEManager finds the bonded thermometer, connects it
 * through the model's own handler to status 4 and delivers the temperature the thermometer
 * measures.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BLEManagerTest {

	private static final String MAC = "C4:BE:84:01:02:03";

	/**
	 * {0} names each run after its model.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
	public static Collection<Object[]> models() {
		return Arrays.asList(new Object[][] {
				{ Thermometer.Model.MH70N, DeviceType.MH70N, BLEScanFilter.buildMN70N() },
				{ Thermometer.Model.MH80N, DeviceType.MH80N, BLEScanFilter.buildMN80N() },
				{ Thermometer.Model.MH90N, DeviceType.MH90N, BLEScanFilter.buildMN90N() } });
	}

	private final Thermometer.Model model;
	private final DeviceType type;
	private final BLEScanFilter filter;
	private BLEManager bleManager;

	public BLEManagerTest(Thermometer.Model model, DeviceType type, BLEScanFilter filter) {
		this.model = model;
		this.type = type;
		this.filter = filter;
	}

	@After
	public void tearDown() throws Exception {
		if (bleManager != null) {
			bleManager.closeAll();
		}
		// Clearing the static instance by reflection makes getInstance build a fresh manager in
		// the next parameter run; closeAll is called on the old one first.
		Field instance = BLEManager.class.getDeclaredField("bleManager");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	@Test
	public void searchesConnectsAndDeliversSamplingData() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// Bluetooth is switched on in the shadow adapter before anything scans.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Thermometer thermometer = new Thermometer(model, MAC);

		final List<Integer> statuses = new ArrayList<Integer>();
		final List<Double> temperatures = new ArrayList<Double>();
		IntentFilter actions = new IntentFilter("com.renmenia.common.blecore.Action_StatusChanged");
		actions.addAction("com.renmenia.common.blecore.Action_onNotify_SamplingData");
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				if (intent.getAction().endsWith("StatusChanged")) {
					// A status intent without the status extra records -1.
					statuses.add(intent.getIntExtra("com.renmenia.common.blecore.Extra_Status", -1));
				} else {
					// Sampling data arrives either as one object or as a list; from a list, the
					// first entry is used.
					Object data = intent.getSerializableExtra("com.renmenia.common.blecore.Extra_Data");
					if (data == null) {
						data = ((List<?>) intent.getSerializableExtra("com.renmenia.common.blecore.Extra_Datas")).get(0);
					}
					temperatures.add(((ISamplingData) data).getTemperature());
				}
			}
		}, actions);

		bleManager = BLEManager.getInstance(context);
		// CopyOnWriteArrayList lets the polling loop read the list while the callback adds to it,
		// whichever thread the callback runs on.
		final List<DeviceBroadcast> bond = new CopyOnWriteArrayList<DeviceBroadcast>();
		// The filter gets the thermometer's MAC before the search, and only the onFoundBond
		// callback is listened to.
		filter.setBondDeviceMac(MAC);
		assertTrue(bleManager.searchDevices(filter, new OnSearchReturn() {
			@Override
			public void onFoundBond(DeviceBroadcast deviceBroadcast) {
				bond.add(deviceBroadcast);
			}
		}, 0));
		// Advertising starts after the scan has begun, so the search can see it.
		thermometer.advertise();
		waitFor(() -> !bond.isEmpty(), 3000);
		assertEquals(type, bond.get(0).getDeviceType());

		assertTrue(bleManager.connectDevice(context, bond.get(0), 0, false));
		// Connecting gets 8 s here, where the other waits get 3 s.
		waitFor(() -> statuses.contains(4), 8000);
		// Device info is looked up by the model's device name, not by the MAC.
		DeviceInfo info = bleManager.getDeviceInfo(model.deviceName);
		assertEquals(type, info.getDeviceType());
		assertTrue(info.isUnobstructed());

		thermometer.sendSample(37.5, 50, 25);
		waitFor(() -> !temperatures.isEmpty(), 3000);
		// Only the temperature of the sample is checked, within 0.001.
		assertEquals(37.5, temperatures.get(0), 0.001);
	}

	private static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		// Idles the looper before each 20 ms sleep and fails once millis have passed.
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
