package com.renmenia.pediatrics.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.renmenia.common.blecore.model.DeviceInfo;
import com.renmenia.device.Thermometer;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.ThermometerJob;
import com.renmenia.pediatrics.activity.MainActivity;
import com.renmenia.pediatrics.model.RealtimeData;
import com.renmenia.pediatrics.utilities.Settings;
import com.renmenia.pediatrics.view.curve.CurveView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BodySamplingFragmentTest extends ThermometerJob {

	/**
	 * A pull-down on the main screen finds the new thermometer, connects and bonds it; its
	 * readings show on TempAndHumidityWidget, are stored and Watcher uploads them to /temperatures.
	 */
	@Test
	public void pullDownConnectsAndReadingsShowStoreAndUpload() throws Exception {
		MainActivity main = homeWithChild("13800000016", "pass1616", "Lily");
		thermometer = new Thermometer(Thermometer.Model.MH80N, MAC);
		pullDownAndConnect(main);
		draw(main);
		measure(3, 38.5, 50, 25);

		View widget = main.bodySamplingFragment.tempWidget;
		String unit = App.getInstance().getTempUnit();
		await(() -> text(widget, R.id.currentTempTv).equals("38.50" + unit));
		assertEquals("38.50" + unit, text(widget, R.id.todayMaxTempTv));
		assertEquals(main.getString(R.string.humidity_unit_key) + "50.0" + main.getString(R.string.humidity_unit),
				text(widget, R.id.humidityTv));
		assertEquals(main.getString(R.string.medium_heat), text(widget, R.id.TempStatuTv));
		assertEquals(MAC, Settings.getBondDeviceMac());

		ArrayList<RealtimeData> stored = App.getInstance().dataManager.getRealtimeDatas();
		RealtimeData last = stored.get(stored.size() - 1);
		assertEquals(38.5, last.temperature, 0.001);
		assertEquals(38.5, last.showTemperature, 0.001);

		watcherPass();
		int child = App.getInstance().getCurrentChildId();
		await(() -> readings(child).size() == stored.size());
		for (JsonElement reading : readings(child)) {
			JsonObject r = reading.getAsJsonObject();
			assertEquals(r.get("temperature").getAsDouble(), r.get("showTemperature").getAsDouble(), 0.2);
		}
		await(() -> App.getInstance().dataManager.getRealtimeDatas().isEmpty());
	}

	/**
	 * The bonded thermometer again: it went out of range (the screen says so), came back,
	 * and a pull-down connects it again. The search ends on its own thread, the connect runs on the
	 * screen's.
	 */
	@Test
	public void pullDownReconnectsTheBondedThermometerAfterItWasGone() throws Exception {
		MainActivity main = homeWithChild("13800000116", "pass1616", "Lily");
		thermometer = new Thermometer(Thermometer.Model.MH80N, MAC);
		Settings.setBondDeviceMac(MAC);
		pullDownAndConnect(main);
		measure(1, 37.0, 50, 25);
		thermometer.goAway();
		View hint = main.findViewById(R.id.fl_connect_status_hint);
		await(() -> hint.getVisibility() == View.VISIBLE);

		thermometer = new Thermometer(Thermometer.Model.MH80N, MAC);
		pullDownAndConnect(main);
		assertEquals(View.GONE, hint.getVisibility());
		int before = App.getInstance().lastRealtimeDatas.size();
		measure(1, 37.3, 50, 25);
		await(() -> App.getInstance().lastRealtimeDatas.size() > before);
	}

	/**
	 * The bonded thermometer kept readings while out of reach; on connecting the app
	 * downloads them, stores them and Watcher uploads them as offline data, which the server reads
	 * into readings of their own times: the 12 h curve draws them.
	 */
	@Test
	public void offlineHistoryIsDownloadedStoredAndUploaded() throws Exception {
		MainActivity main = homeWithChild("13800000018", "pass1818", "Lily");
		thermometer = new Thermometer(Thermometer.Model.MH80N, MAC);
		long start = System.currentTimeMillis() / 1000 * 1000 - 3600000;
		for (int i = 0; i < 25; i++) {
			thermometer.addHistory(start + i * 60000L, 37 + i * 0.05, 45, 24);
		}
		Settings.setBondDeviceMac(MAC);
		pullDownAndConnect(main);

		int child = App.getInstance().getCurrentChildId();
		List<Long> times = new ArrayList<Long>();
		await(() -> {
			times.clear();
			for (JsonElement packet : server.account("13800000018").getAsJsonObject("children")
					.getAsJsonObject(String.valueOf(child)).getAsJsonArray("offline")) {
				assertEquals(MAC, packet.getAsJsonObject().get("mac").getAsString());
				byte[] raw = Base64.decode(packet.getAsJsonObject().get("base64RawData").getAsString(), Base64.DEFAULT);
				for (int at = 0; at + 10 <= raw.length; at += 10) {
					long seconds = (raw[at] & 0xFF) | (raw[at + 1] & 0xFF) << 8 | (raw[at + 2] & 0xFF) << 16
							| (long) (raw[at + 3] & 0xFF) << 24;
					times.add(946656000000L + seconds * 1000);
				}
			}
			return times.size() == 25;
		}, 40000);
		for (int i = 0; i < 25; i++) {
			assertEquals(start + i * 60000L, (long) times.get(i));
		}
		await(() -> App.getInstance().dataManager.getOfflineData() == null);
		JsonObject temps = server.account("13800000018").getAsJsonObject("children")
				.getAsJsonObject(String.valueOf(child)).getAsJsonObject("temps");
		for (int i = 0; i < 25; i++) {
			assertEquals(37 + i * 0.05, temps.getAsJsonObject(String.valueOf(start + i * 60000L)).get("temperature").getAsDouble(), 0.02);
		}
		draw(main);
		CurveView curve = main.findViewById(R.id.curveView);
		click(main.findViewById(R.id.timeLayout).findViewWithTag("12"));
		await(() -> drawsTemperature(curve) && Math.abs(marked(curve) - 38.2f) < 0.02f);
	}

	/**
	 * After connecting the app asks the server for firmware; the server has no update, so
	 * the thermometer is only set to its low sampling frequency and stays connected and measuring.
	 */
	@Test
	public void firmwareCheckWithoutUpdateLeavesThermometerMeasuring() throws Exception {
		MainActivity main = homeWithChild("13800000021", "pass2121", "Lily");
		thermometer = new Thermometer(Thermometer.Model.MH80N, MAC);
		Settings.setBondDeviceMac(MAC);
		pullDownAndConnect(main);

		List<BluetoothGatt> gatts = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).getBluetoothGatts();
		BluetoothGatt gatt = gatts.get(gatts.size() - 1);
		byte[] lowFrequency = { (byte) 0xFE, 0x01, 0x00, 0x09, 0x75, 0x31, 0x00, 0x01, 0x09 };
		await(() -> Arrays.equals(lowFrequency, shadowOf(gatt).getLatestWrittenBytes()));
		Thread.sleep(2000);
		idle();
		DeviceInfo info = App.getInstance().findDevice();
		assertTrue(info.isUnobstructed());
		assertFalse(info.isUpgradingFirmware());
		assertArrayEquals(lowFrequency, shadowOf(gatt).getLatestWrittenBytes());

		measure(1, 37.2, 50, 25);
		await(() -> !App.getInstance().lastRealtimeDatas.isEmpty()
				&& App.getInstance().lastRealtimeDatas.get(App.getInstance().lastRealtimeDatas.size() - 1).getTemperature() - 37.2 < 0.05);
	}

	/**
	 * The server holds newer firmware for the thermometer's hardware: the app downloads the
	 * image for the other sector, writes it to the MH80N over OAD block by block while it measures,
	 * and reports the finish with its update token; the thermometer restarts on it and, connected
	 * again, reports the new version.
	 */
	@Test
	public void olderFirmwareIsUpdatedOverOAD() throws Exception {
		server.firmware("H1", "V1.1", Thermometer.firmwareImage("V1.1", false), Thermometer.firmwareImage("V1.1", true));
		MainActivity main = homeWithChild("13800000121", "pass2121", "Lily");
		thermometer = new Thermometer(Thermometer.Model.MH80N, MAC);
		thermometer.setFirmwareVersion("V0.9");
		Settings.setBondDeviceMac(MAC);
		pullDownAndConnect(main);

		long[] measured = { 0 };
		await(() -> {
			if (System.currentTimeMillis() - measured[0] > 1000) {
				measured[0] = System.currentTimeMillis();
				thermometer.sendSample(37.0, 50, 25);
			}
			return server.account("13800000121").getAsJsonObject("firmwares").has(MAC);
		}, 60000);
		assertEquals("V1.1", server.account("13800000121").getAsJsonObject("firmwares").get(MAC).getAsString());
		await(() -> !App.getInstance().findDevice().isUnobstructed());
		pullDownAndConnect(main);
		assertEquals("V1.1", App.getInstance().findDevice().getFirmwareVersion());
	}

	/** The readings the server holds for the given child of the account 13800000016. */
	private JsonArray readings(int child) {
		JsonArray list = new JsonArray();
		JsonObject temps = server.account("13800000016").getAsJsonObject("children")
				.getAsJsonObject(String.valueOf(child)).getAsJsonObject("temps");
		for (String time : temps.keySet()) {
			list.add(temps.get(time));
		}
		return list;
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
