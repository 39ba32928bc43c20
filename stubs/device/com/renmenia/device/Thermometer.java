/*
 * Stand-in for the BLE thermometers MH70N, MH80N and MH90N, for tests under Robolectric (test
 * scope). One instance plays one thermometer on Robolectric's own Bluetooth shadows: it answers
 * the app's LE scan with the model's name and scan record (advertise), gives each connectGatt the
 * model's GATT services, acknowledges descriptor and characteristic writes, answers the start-up
 * commands with the model's frames, sends sampling frames stamped with its clock (sendSample),
 * holds offline history for the download (addHistory) and can go away (goAway). It takes a
 * firmware image over OAD as the handlers write it (header on Identify, 20-byte blocks asked for on
 * Block, 0xFA block count, 0xFC check) and restarts on it, reporting the image's version.
 * Everything it sends reaches the app on the main looper, after the write that caused it.
 * The phone's adapter must be on (shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)).
 */
package com.renmenia.device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class Thermometer {

	public enum Model {
		MH70N("TemperatureSensor"), MH80N("well_baby"), MH90N("well_doctor");

		public final String deviceName;

		Model(String deviceName) {
			this.deviceName = deviceName;
		}
	}

	private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final UUID OAD = UUID.fromString("f000ffc0-0451-4000-b000-000000000000");
	private static final UUID IDENTIFY = UUID.fromString("f000ffc1-0451-4000-b000-000000000000");
	private static final UUID BLOCK = UUID.fromString("f000ffc2-0451-4000-b000-000000000000");
	/** The device clock counts seconds from 2000-01-01 00:00 UTC+8. */
	private static final long BASE_TIME = 946656000000L;
	/** Bytes per notification (ATT MTU 23). */
	private static final int CHUNK = 20;
	/** History records per reply. */
	private static final int PAGE = 10;
	/** The image header that the handlers write to Identify: bytes 4-15 of the image. */
	private static final int OAD_HEADER = 12;
	/** A firmware image: 124 KB, in 16-byte OAD blocks. */
	private static final int IMAGE_SIZE = 124 * 1024;
	private static final int BLOCK_SIZE = 16;

	private final Model model;
	private final BluetoothDevice device;
	private final Handler air = new Handler(Looper.getMainLooper());
	private final List<double[]> history = new ArrayList<double[]>();
	private long clockOffset = 0;
	private double temperature = 36.5;
	private double humidity = 50;
	private double envTemp = 25;
	private boolean gone = false;
	private String firmwareVersion = "V1.0";
	private int battery = 87;
	/** The running image's header as Identify tells it: version word (bit 0: image B), length in words, user id. */
	private byte[] imageHeader = { 0x03, 0x00, 0x00, 0x7C, 0x41, 0x41, 0x41, 0x41 };
	// an OAD download: the header written to Identify, the blocks that arrived intact
	private byte[] newHeader;
	private byte[][] blocks;

	// the current link
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic serial02;
	private boolean subscribed = false;

	public Thermometer(Model model, String address) {
		this.model = model;
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(model.deviceName);
		shadowOf(device).setGattConnectionInterceptor(this::attach);
	}

	/** The firmware version it reports (V1.0 unless given or upgraded). */
	public void setFirmwareVersion(String version) {
		firmwareVersion = version;
	}

	/** The battery level it reports, in percent (87 unless given). */
	public void setBattery(int percent) {
		battery = percent;
	}

	/**
	 * A generated firmware image (no real firmware), laid out as the handlers read it: 124 KB, the
	 * header at bytes 4-15: version word (bit 0 set for image B), length in 4-byte words, user id,
	 * and the version name (4 characters) that the thermometer reports after it restarts on it.
	 */
	public static byte[] firmwareImage(String version, boolean imageB) {
		byte[] image = new byte[IMAGE_SIZE];
		new Random(version.hashCode() * 2 + (imageB ? 1 : 0)).nextBytes(image);
		byte[] header = join(bytesLE(imageB ? 1 : 0, 2), bytesLE(IMAGE_SIZE / 4, 2), (imageB ? "BBBB" : "AAAA").getBytes(),
				String.format("%-4.4s", version).getBytes());
		System.arraycopy(header, 0, image, 4, header.length);
		return image;
	}

	/** One advertisement, with the latest readings, to every LE scan the app is running. */
	public void advertise() {
		if (gone) {
			return;
		}
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<BluetoothAdapter.LeScanCallback>(
				shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())) {
			callback.onLeScan(device, -50, scanRecord());
		}
	}

	/** Takes the readings; a connected app that subscribed gets them as a sampling frame. */
	public void sendSample(double temperature, double humidity, double envTemp) {
		this.temperature = temperature;
		this.humidity = humidity;
		this.envTemp = envTemp;
		if (gatt != null && subscribed && !shadowOf(gatt).isClosed()) {
			byte[] record = record(now(), temperature, humidity, envTemp);
			send(gatt, app, serial02, model == Model.MH90N ? frame90(0x80, record) : frame(0x01, record));
		}
	}

	/** A record taken while nobody listened; it stays until the app has read the whole history. */
	public void addHistory(long time, double temperature, double humidity, double envTemp) {
		history.add(new double[] { time, temperature, humidity, envTemp });
	}

	/** Out of range: the link drops, no more advertisements, connections never complete. */
	public void goAway() {
		gone = true;
		final BluetoothGatt g = gatt;
		gatt = null;
		if (g != null) {
			air.post(() -> shadowOf(g).notifyDisconnection(device.getAddress()));
		}
	}

	// Runs inside connectGatt, before the app holds the new gatt.
	private void attach(final BluetoothGatt g) {
		if (gone) {
			return;
		}
		boolean mh90n = model == Model.MH90N;
		final ShadowBluetoothGatt shadow = shadowOf(g);
		BluetoothGattService serial = new BluetoothGattService(uuid16(mh90n ? 0xFFF0 : 0xFEE7),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		characteristic(shadow, serial, uuid16(mh90n ? 0xFFF7 : 0xFEC7), BluetoothGattCharacteristic.PROPERTY_WRITE
				| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
		final BluetoothGattCharacteristic s02 = characteristic(shadow, serial, uuid16(mh90n ? 0xFFF8 : 0xFEC8),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE);
		BluetoothGattService oad = new BluetoothGattService(OAD, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		characteristic(shadow, oad, IDENTIFY, BluetoothGattCharacteristic.PROPERTY_WRITE
				| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
		final BluetoothGattCharacteristic block = characteristic(shadow, oad, BLOCK,
				BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
		shadow.addDiscoverableService(serial);
		shadow.addDiscoverableService(oad);

		final BluetoothGattCallback appCallback = shadow.getGattCallback();
		// The shadow calls back at once; acknowledgements and answers are posted instead, as the air
		// would deliver them.
		shadow.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
				appCallback.onConnectionStateChange(gatt, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt gatt, int status) {
				appCallback.onServicesDiscovered(gatt, status);
			}

			@Override
			public void onDescriptorWrite(final BluetoothGatt gatt, final BluetoothGattDescriptor descriptor, int status) {
				if (descriptor.getCharacteristic() == s02 && gatt == Thermometer.this.gatt) {
					subscribed = descriptor.getValue()[0] != 0;
				}
				air.post(() -> appCallback.onDescriptorWrite(gatt, descriptor, BluetoothGatt.GATT_SUCCESS));
			}

			@Override
			public void onCharacteristicWrite(final BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic,
					int status) {
				byte[] command = characteristic.getValue().clone();
				air.post(() -> appCallback.onCharacteristicWrite(gatt, characteristic, BluetoothGatt.GATT_SUCCESS));
				if (characteristic.getUuid().equals(IDENTIFY)) {
					identify(gatt, appCallback, characteristic, block, command);
				} else if (characteristic.getUuid().equals(BLOCK)) {
					block(gatt, appCallback, block, command);
				} else if (characteristic.getService().getUuid().equals(serial.getUuid())) {
					byte[] answer = mh90n ? answer90(command) : answer(command);
					if (answer != null) {
						send(gatt, appCallback, s02, answer);
					}
				}
			}
		});
		gatt = g;
		app = appCallback;
		serial02 = s02;
		subscribed = false;
		air.post(() -> shadow.notifyConnection(device.getAddress()));
	}

	// OAD Identify: 0xFD asks for the running image's header; a 12-byte header for the other image
	// slot starts the download (a header for the running slot is refused with the running one);
	// 0xFA asks for the count of blocks received, 0xFC for the check (0: every block arrived intact),
	// after which the thermometer restarts on the new image.
	private void identify(BluetoothGatt g, BluetoothGattCallback callback, BluetoothGattCharacteristic identify,
			BluetoothGattCharacteristic block, byte[] command) {
		if (command.length == OAD_HEADER && ((command[0] ^ imageHeader[0]) & 1) == 1) {
			newHeader = command;
			blocks = new byte[(int) le(command, 2, 2) * 4 / BLOCK_SIZE][];
			send(g, callback, block, new byte[] { 0, 0 });
		} else if (command.length == OAD_HEADER || command[0] == (byte) 0xFD) {
			send(g, callback, identify, imageHeader);
		} else if (command[0] == (byte) 0xFA && blocks != null) {
			int received = 0;
			for (byte[] b : blocks) {
				received += b == null ? 0 : 1;
			}
			send(g, callback, identify, new byte[] { (byte) 0xFA, (byte) received, (byte) (received >> 8) });
		} else if (command[0] == (byte) 0xFC && blocks != null) {
			boolean intact = !Arrays.asList(blocks).contains(null);
			send(g, callback, identify, new byte[] { (byte) 0xFC, (byte) (intact ? 0 : 1), 0 });
			if (intact) {
				imageHeader = Arrays.copyOf(newHeader, 8);
				firmwareVersion = new String(newHeader, 8, 4).trim();
				gatt = null;
				air.post(() -> shadowOf(g).notifyDisconnection(device.getAddress()));
			}
			blocks = null;
		}
	}

	// OAD Block: index LE, 16 image bytes, CRC16 (CCITT, init 0) of them LE; the next one is asked for.
	private void block(BluetoothGatt g, BluetoothGattCallback callback, BluetoothGattCharacteristic block, byte[] command) {
		int index = (int) le(command, 0, 2);
		if (blocks == null || command.length != 20 || index >= blocks.length) {
			return;
		}
		int crc = 0;
		for (int i = 2; i < 18; i++) {
			crc ^= (command[i] & 0xFF) << 8;
			for (int bit = 0; bit < 8; bit++) {
				crc = (crc & 0x8000) != 0 ? (crc << 1 ^ 0x1021) & 0xFFFF : crc << 1 & 0xFFFF;
			}
		}
		if (crc == le(command, 18, 2)) {
			blocks[index] = Arrays.copyOfRange(command, 2, 18);
		}
		if (index + 1 < blocks.length) {
			send(g, callback, block, new byte[] { (byte) (index + 1), (byte) ((index + 1) >> 8) });
		}
	}

	private static BluetoothGattCharacteristic characteristic(ShadowBluetoothGatt shadow, BluetoothGattService service,
			UUID uuid, int properties) {
		BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(uuid, properties,
				BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
		if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
			characteristic.addDescriptor(new BluetoothGattDescriptor(CCCD,
					BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
			shadow.allowCharacteristicNotification(characteristic);
		}
		service.addCharacteristic(characteristic);
		return characteristic;
	}

	private static UUID uuid16(int id) {
		return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", id));
	}

	// MH70N and MH80N: FE 01 LL LL 75 31 00 01 code payload
	private byte[] answer(byte[] command) {
		switch (command[8]) {
		case 0x02: // time: seconds LE
			setClock(le(command, 9, 4));
			return null;
		case (byte) 0x80:
			return frame(0x80, new byte[] { 0x11, 0x22, 0x33, 0x44, 0x55, 0x66 });
		case (byte) 0x81:
			return frame(0x81, firmwareVersion.getBytes());
		case (byte) 0x82:
		case (byte) 0x83:
			return frame(command[8], "H1".getBytes());
		case 0x04:
			return frame(0x03, new byte[] { 0x12, 0x34 });
		case 0x0D:
			return frame(0x06, new byte[] { 0x56, 0x78 });
		case 0x07:
			return frame(0x02, model == Model.MH70N ? new byte[] { 0, (byte) battery } : new byte[] { (byte) battery });
		case 0x05: {
			int size = record(0, 0, 0, 0).length;
			return frame(0x04, new byte[] { (byte) history.size(), (byte) (history.size() >> 8), (byte) size, 0 });
		}
		case 0x06:
			return frame(0x05, page((int) le(command, 9, 2)));
		default:
			return null;
		}
	}

	// MH90N: FE 01 LL LL 75 31 00 01 00 code payload
	private byte[] answer90(byte[] command) {
		switch (command[9]) {
		case 0x01: // time: seconds BE
			setClock(be(command, 10, 4));
			return frame90(0x01, new byte[] { 0, 0 });
		case 0x09:
			return frame90(0x09, new byte[] { 0x11, 0x22, 0x33, 0x44, 0x55, 0x66 });
		case 0x04:
			return frame90(0x04, (firmwareVersion + "-H2").getBytes());
		case 0x06:
			return frame90(0x06, new byte[] { 0x12, 0x34 });
		case 0x0E: // no valid temperature yet
		case 0x0B:
		case 0x58:
			return frame90(command[9], new byte[] { 0, 0 });
		case 0x0C: // probe status, probe type
			return frame90(0x0C, new byte[] { 1, 1 });
		case 0x5A:
			return frame90(0x5A, new byte[] { 1, 2, 3, 4 });
		case 0x5C:
			return frame90(0x5C, "000000000000001".getBytes());
		case 0x05:
			return frame90(0x05, new byte[] { 0, (byte) battery });
		case 0x02:
			if (command.length < 12) {
				return frame90(0x02, new byte[] { (byte) (history.size() >> 8), (byte) history.size(), 0, 8 });
			}
			// page n (from 1) holds records (n-1)*PAGE.., an empty page ends the download
			int index = (int) be(command, 10, 2);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(command, 10, 2);
			byte[] records = page((index - 1) * PAGE);
			out.write(records, 0, records.length);
			return frame90(0x02, out.toByteArray());
		default:
			return null;
		}
	}

	// Records from index on, at most PAGE; asked past the end, the device has handed its history over.
	private byte[] page(int index) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = Math.max(index, 0); i < history.size() && i < index + PAGE; i++) {
			double[] h = history.get(i);
			byte[] record = record((long) h[0], h[1], h[2], h[3]);
			out.write(record, 0, record.length);
		}
		if (index >= history.size()) {
			history.clear();
		}
		return out.toByteArray();
	}

	// A sample as the model stores and sends it.
	private byte[] record(long time, double temperature, double humidity, double envTemp) {
		long seconds = (time - BASE_TIME) / 1000;
		switch (model) {
		case MH70N: // seconds LE, count LE
			return join(bytesLE(seconds, 4), bytesLE(count(temperature), 2));
		case MH80N: // seconds LE, count LE, humidity LE, environment LE
			return join(bytesLE(seconds, 4), bytesLE(count(temperature), 2),
					bytesLE(step4((humidity + 6) / 0.0019073486328125), 2),
					bytesLE(step4((envTemp + 46.85) / 0.0026812744140625), 2));
		default: // status 0 (valid), 0, hundredths BE, seconds BE
			return join(new byte[] { 0, 0 }, bytesBE(Math.round(temperature * 100), 2), bytesBE(seconds, 4));
		}
	}

	private byte[] scanRecord() {
		byte[] record = new byte[31];
		record[0] = 2; // flags
		record[1] = 0x01;
		record[2] = 0x06;
		record[3] = 27; // manufacturer data to the end; byte 11 (flags) 0: the type goes by the name
		record[4] = (byte) 0xFF;
		switch (model) {
		case MH70N:
			record[7] = 20; // one sample, at 15
			System.arraycopy(bytesLE(count(temperature), 2), 0, record, 15, 2);
			break;
		case MH80N:
			System.arraycopy(record(now(), temperature, humidity, envTemp), 4, record, 13, 6);
			break;
		default:
			System.arraycopy(bytesBE(Math.round(temperature * 100), 2), 0, record, 17, 2);
			break;
		}
		return record;
	}

	// The sensor count whose reading, on the model's curve, is nearest to the temperature.
	private int count(double temperature) {
		int best = 0;
		for (int x = 1; x < 0x10000; x++) {
			if (Math.abs(curve(x) - temperature) < Math.abs(curve(best) - temperature)) {
				best = x;
			}
		}
		return best;
	}

	private double curve(double x) {
		if (model == Model.MH70N) {
			return -5.7117E-10 * x * x * x + 3.7949E-6 * x * x - 0.015284 * x + 44.491;
		}
		return -2.0013E-10 * x * x * x + 1.6283E-6 * x * x - 0.012402 * x + 45.537;
	}

	private static long step4(double raw) {
		return 4 * Math.round(raw / 4);
	}

	private long now() {
		return System.currentTimeMillis() + clockOffset;
	}

	private void setClock(long seconds) {
		clockOffset = BASE_TIME + seconds * 1000 - System.currentTimeMillis();
	}

	private static byte[] frame(int code, byte[] payload) {
		return join(new byte[] { (byte) 0xFE, 0x01, 0, (byte) (9 + payload.length), 0x75, 0x31, 0x00, 0x01, (byte) code },
				payload);
	}

	private static byte[] frame90(int code, byte[] payload) {
		return join(new byte[] { (byte) 0xFE, 0x01, 0, (byte) (10 + payload.length), 0x75, 0x31, 0x00, 0x01, 0x00,
				(byte) code }, payload);
	}

	// One frame, in notifications of CHUNK bytes, none between them.
	private void send(final BluetoothGatt g, final BluetoothGattCallback callback,
			final BluetoothGattCharacteristic characteristic, final byte[] frame) {
		air.post(() -> {
			for (int i = 0; i < frame.length; i += CHUNK) {
				characteristic.setValue(Arrays.copyOfRange(frame, i, Math.min(frame.length, i + CHUNK)));
				callback.onCharacteristicChanged(g, characteristic);
			}
		});
	}

	private static byte[] join(byte[]... parts) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] part : parts) {
			out.write(part, 0, part.length);
		}
		return out.toByteArray();
	}

	private static byte[] bytesLE(long value, int n) {
		byte[] result = new byte[n];
		for (int i = 0; i < n; i++) {
			result[i] = (byte) (value >> (8 * i));
		}
		return result;
	}

	private static byte[] bytesBE(long value, int n) {
		byte[] result = new byte[n];
		for (int i = 0; i < n; i++) {
			result[n - 1 - i] = (byte) (value >> (8 * i));
		}
		return result;
	}

	private static long le(byte[] bytes, int from, int n) {
		long result = 0;
		for (int i = n - 1; i >= 0; i--) {
			result = (result << 8) | (bytes[from + i] & 0xFF);
		}
		return result;
	}

	private static long be(byte[] bytes, int from, int n) {
		long result = 0;
		for (int i = 0; i < n; i++) {
			result = (result << 8) | (bytes[from + i] & 0xFF);
		}
		return result;
	}
}
