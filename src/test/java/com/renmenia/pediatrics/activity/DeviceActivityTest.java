/*
 * Runs the device screen against a simulated MH80N thermometer that is bonded and connected from
 * the main screen. A battery of 10 must show the low-battery text. Unbinding through the confirm
 * dialog must reset the screen, clear the app's device and the saved bond MAC, and close every
 * GATT opened to that MAC.
 */
package com.renmenia.pediatrics.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.renmenia.device.Thermometer;
import com.renmenia.pediatrics.App;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.ThermometerJob;
import com.renmenia.pediatrics.utilities.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class DeviceActivityTest extends ThermometerJob {

	/**
	 * The device screen, opened from the menu, shows the connected thermometer's name,
	 * versions, battery (10 %: low) and status; unbinding disconnects it and forgets the bond.
	 */
	@Test
	public void showsTheThermometerAndUnbindDisconnects() throws Exception {
		MainActivity main = homeWithChild("13800000017", "pass1717", "Lily");
		thermometer = new Thermometer(Thermometer.Model.MH80N, MAC);
		thermometer.setBattery(10);
		// The MAC is saved as bonded before connecting; the end of the test checks that unbinding
		// clears it.
		Settings.setBondDeviceMac(MAC);
		pullDownAndConnect(main);

		// Drains the activities already started, so next(main) below returns the device screen and
		// not an earlier one.
		while (shadowOf(main).getNextStartedActivity() != null) {
			// screens opened before (the intro, the first reading's tip)
		}
		click(main, R.id.iv_left);
		click(main, R.id.ll_device);
		Activity device = next(main);
		assertEquals("well_baby", text(device, R.id.tv_NameValue));
		assertEquals("H1", text(device, R.id.tv_HardwareValue));
		assertEquals("V1.0", text(device, R.id.tv_FirmwareValue));
		assertEquals(device.getString(R.string.device_battery_low), text(device, R.id.tv_BatteryValue));
		assertEquals(device.getString(R.string.device_info_status_connected), text(device, R.id.tv_Status));

		click(device, R.id.tv_Disconnect);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		// The click runs the dialog's positive handler; idle lets what it posts finish before the
		// status is read.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(device.getString(R.string.device_info_status_disconnect), text(device, R.id.tv_Status));
		assertEquals(device.getString(R.string.device_info_empty), text(device, R.id.tv_NameValue));
		assertNull(App.getInstance().findDevice());
		assertTrue(TextUtils.isEmpty(Settings.getBondDeviceMac()));
		// Each GATT the shadow device recorded must be closed; with none recorded the loop checks
		// nothing.
		for (BluetoothGatt gatt : shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC)).getBluetoothGatts()) {
			assertTrue(shadowOf(gatt).isClosed());
		}
	}
}
