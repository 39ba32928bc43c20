/*
 * Shows the app's BLE device name, hardware and firmware versions, battery level and connection
 * state, and lets the user disconnect it. While the screen is resumed, a receiver for the blecore
 * status-changed action posts refreshDeviceInfo to the main-thread handler. refreshDeviceInfo
 * reads the device from the app and fills or clears the fields. isDeviceConnected keeps the last
 * result for the long-press handler.
 */
package com.renmenia.pediatrics.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.renmenia.common.blecore.model.DeviceInfo;
import com.renmenia.pediatrics.R;
import com.renmenia.pediatrics.utilities.DialogUtil;
import com.renmenia.pediatrics.utilities.ToastUtils;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_device)
public class DeviceActivity extends BaseActivity {

	@ViewById
	TextView tv_title, tv_Status, tv_NameValue, tv_HardwareValue,
			tv_FirmwareValue, tv_BatteryValue, tv_Disconnect;

	/**
	 * These strings are filled from resources in loadResources after the views bind, and the empty
	 * defaults hold only until then.
	 */
	String device_info_status_connected = "";
	String device_info_status_disconnect = "";
	String device_info_empty = "";
	String device_battery_high = "";
	String device_battery_low = "";

	/**
	 * The Handler is created with the activity on the main thread, so posted refreshes update the
	 * views on that thread.
	 */
	Handler mHandler = new Handler();
	boolean isDeviceConnected = false;

	@AfterViews
	protected void initAfterViews() {
		tv_title.setText(R.string.title_device);
		loadResources();
	}

	private void loadResources() {
		device_info_status_connected = getResources().getText(
				R.string.device_info_status_connected).toString();
		device_info_status_disconnect = getResources().getText(
				R.string.device_info_status_disconnect).toString();
		device_info_empty = getResources()
				.getText(R.string.device_info_empty).toString();
		device_battery_high = getResources().getText(
				R.string.device_battery_high).toString();
		device_battery_low = getResources()
				.getText(R.string.device_battery_low).toString();
	}

	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					"com.renmenia.common.blecore.Action_StatusChanged")) {
				mHandler.post(new Runnable() {
					public void run() {
						refreshDeviceInfo();
					}
				});
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// The receiver is registered here and unregistered in onPause, so updates arrive only
		// while the screen is resumed; the two calls must stay paired, because unregistering a
		// receiver that is not registered throws IllegalArgumentException.
		registerReceiver(mReceiver, new IntentFilter(
				"com.renmenia.common.blecore.Action_StatusChanged"));
		refreshDeviceInfo();
	}

	@Override
	public void onPause() {
		super.onPause();
		unregisterReceiver(mReceiver);
	}

	DeviceInfo deviceInfo = null;

	private synchronized void refreshDeviceInfo() {
		deviceInfo = app.findDevice();
		// The device counts as connected only when one exists and isUnobstructed() returns true;
		// getConnectStatus is only logged and does not change the display.
		if (deviceInfo != null && deviceInfo.isUnobstructed()) {
			tv_NameValue.setText(deviceInfo.getName());
			tv_HardwareValue.setText(deviceInfo.getHardwareVersion());
			tv_FirmwareValue.setText(deviceInfo.getFirmwareVersion());
			if (deviceInfo.isLowBattery()) {
				tv_BatteryValue.setText(device_battery_low);
			} else {
				tv_BatteryValue.setText(device_battery_high);
			}

			int connectStatus = deviceInfo.getConnectStatus();

			Log.e("refreshDeviceInfo", "connectState:" + connectStatus);
			tv_Status.setText(device_info_status_connected);
			isDeviceConnected = true;
			tv_Disconnect.setVisibility(View.VISIBLE);
		} else {
			tv_Status.setText(device_info_status_disconnect);
			isDeviceConnected = false;
			tv_BatteryValue.setText(device_info_empty);
			tv_NameValue.setText(device_info_empty);
			tv_HardwareValue.setText(device_info_empty);
			tv_FirmwareValue.setText(device_info_empty);
			// INVISIBLE hides the disconnect button but keeps its layout space, and the button is
			// visible only in the connected state.
			tv_Disconnect.setVisibility(View.INVISIBLE);
		}
	}

	@Click
	void tv_Disconnect() {
		// 注意：只有设备连接了之后才会执行设备断开并清除。
		DialogUtil.getAlertDialog(context, R.string.tips,
				R.string.device_disconnect_warning,
				R.string.device_disconnect_confirm,
				R.string.device_disconnect_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						tv_Disconnect.setVisibility(View.INVISIBLE);
						// The device is looked up again when the user confirms; disconnectAndClean
						// runs only if a device is found, while cleanBondDevice runs in every
						// case.
						deviceInfo = app.findDevice();
						if (deviceInfo != null)
							app.disconnectAndClean();
						app.cleanBondDevice();
					}
				}).show();

	}

	@LongClick
	void tv_Status() {
		// A long-press on the status only shows a warning toast, and only while the last refresh
		// found the device connected.
		if (isDeviceConnected) {
			ToastUtils.show(context, "设备连接中，无法操作");
		}
	}
}
