/*
 * Bluetooth LE service built on a GATT profile proxy. onCreate requests the proxy. scanLpcbtDevice
 * starts a ScanTask that scans, then posts to ConnectHandler, which calls connect on the first
 * scanned device. After connecting, the read* methods fetch identity characteristics and sendData
 * writes commands. Services and characteristics are looked up in maps keyed by the colon-free
 * device address. Accessory strings live in static fields, so every instance shares them.
 */
package brivaza.androidnin1.bluetooth.lpcbt.manager;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.brivaza.lpcbt.LPCBTDevice;
import com.samsung.android.sdk.bt.gatt.BluetoothGatt;
import com.samsung.android.sdk.bt.gatt.BluetoothGattAdapter;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCallback;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCharacteristic;
import com.samsung.android.sdk.bt.gatt.BluetoothGattDescriptor;
import com.samsung.android.sdk.bt.gatt.BluetoothGattService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import brivaza.androidAM.bluetooth.BTCommManager;
import brivaza.androidnin1.bluetooth.lpcbt.CommandProtocol;
import brivaza.androidnin1.bluetooth.lpcbt.Control;

public class LPCBT422Service extends Service implements LPCBTService {
	private Service422Binder binder = new Service422Binder(this);
	private Timer scanTimer;
	private TimerTask scanTimerTask;
	/**
	 * Cleared at each scan start; connect takes only element 0, cast to BluetoothDevice.
	 */
	List scannedDevices;
	BTCommManager commManager;
	/**
	 * Set by cancelScanTimer so a ScanTask still sleeping does not post its connect message.
	 */
	boolean scanCancelled;
	/**
	 * Milliseconds ScanTask sleeps between starting and stopping the scan.
	 */
	long scanDuration;
	Handler handler;
	LPCBTDevice lpcbtDevice;
	CommandProtocol responseCallback;
	Control control;
	private BluetoothAdapter adapter;
	BluetoothGatt gatt;
	AccessoryInfo accessoryInfo;
	ConnectionCallback listener;
	BluetoothDevice device;
	boolean connecting;
	Activity activity;

	/**
	 * Static, so the values persist across service instances and are readable without a bound
	 * service.
	 */
	static String protocol = "";
	static String acceName = "";
	static String acceFirm = "";
	static String acceHard = "";
	static String acceManu = "";
	static String acceMode = "";
	static String acceSeri = "";

	public static String getProtocol() {
		return protocol;
	}

	public static void setProtocol(String aProtocol) {
		protocol = aProtocol;
	}

	public static String getAcceName() {
		return acceName;
	}

	public static void setAcceName(String acceName) {
		LPCBT422Service.acceName = acceName;
	}

	public static String getAcceFirm() {
		return acceFirm;
	}

	public static void setAcceFirm(String acceFirm) {
		LPCBT422Service.acceFirm = acceFirm;
	}

	public static String getAcceHard() {
		return acceHard;
	}

	public static void setAcceHard(String acceHard) {
		LPCBT422Service.acceHard = acceHard;
	}

	public static String getAcceManu() {
		return acceManu;
	}

	public static void setAcceManu(String acceManu) {
		LPCBT422Service.acceManu = acceManu;
	}

	public static String getAcceMode() {
		return acceMode;
	}

	public static void setAcceMode(String acceMode) {
		LPCBT422Service.acceMode = acceMode;
	}

	public static String getAcceSeri() {
		return acceSeri;
	}

	public static void setAcceSeri(String acceSeri) {
		LPCBT422Service.acceSeri = acceSeri;
	}

	/**
	 * Keys are device addresses with colons removed; for example "00:11:22:AA:BB:CC" becomes
	 * "001122AABBCC", matching how sendData looks them up.
	 */
	Map profileMap = new HashMap();
	Map serviceMap = new HashMap();
	Map characteristicMap = new HashMap();

	public LPCBT422Service() {
		scannedDevices = new ArrayList();
		commManager = BTCommManager.getInstance();
		scanCancelled = false;
		scanDuration = 2000;
		handler = new ConnectHandler(this);
		adapter = null;
		gatt = null;
		accessoryInfo = new AccessoryInfo();
		listener = new Service422Listener(this);
		connecting = false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		// gatt is not assigned here; it stays null until the ProfileServiceListener callback
		// supplies it. scan, connect and discoverService use gatt without a null check, so they
		// rely on that having happened.
		if (adapter == null) {
			adapter = BluetoothAdapter.getDefaultAdapter();
		}
		if (gatt == null) {
			BluetoothGattAdapter.getProfileProxy(this,
					new ProfileServiceListener(this), BluetoothProfile.GATT);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void scanLpcbtDevice() {
		scanCancelled = false;
		scannedDevices.clear();
		// A new Timer is made on every call, and the ScanTask runs once, 300 ms later.
		scanTimer = new Timer();
		scanTimerTask = new ScanTask(this);

		scanTimer.schedule(scanTimerTask, 300);
	}

	/**
	 * Needs a prior scanLpcbtDevice, because scanTimerTask and scanTimer are dereferenced without
	 * a check.
	 */
	@Override
	public void cancelScanTimer() {
		scanCancelled = true;

		// stop scanning
		scan(false);
		scanTimerTask.cancel();
		scanTimer.cancel();
	}

	/**
	 * Walks length-type records in manufacturer data, where len counts the type byte plus its
	 * payload. Example: {3,0x19,a,b,2,0x01,0x00,x} skips the first record to index 4, then reads
	 * type 0x01 with appMode 0x00 and returns true. An appMode with either low bit set returns
	 * false. Data with no type-0x01 record also returns false.
	 */
	public boolean checkIfBroadcastMode(byte[] mfgData) {

		// Interpret the mfgData
		// Check length : 2 or 1
		// Unrelated bit should be zero,
		// data package can not exceed the mfgData length

		int i = 0;

		int len;
		int type;

		// The loop runs only while at least three bytes remain from i; an array shorter than three
		// bytes returns false at once.
		while (i < (mfgData.length - 2)) {

			len = mfgData[i++];

			if (len == 0)
				break;
			type = mfgData[i++];
			switch (type) {

			case 0x01:
				if (len >= 2) {
					byte appMode = mfgData[i];

					if ((appMode & 0x03) > 0) {
						return false;
					} else {
						return true;
					}
				} else if (len == 1) {
					continue;
				}

				break;
			case 0x19:
				break;
			default:

				break;

			}

			// i already points past the type byte, so adding len-1 moves it to the next record's
			// length byte.
			i += len - 1;
		}
		return false;
	}

	public boolean enableNotification(boolean enable,
			BluetoothGattCharacteristic characteristic) {
		if (gatt == null) {
			return false;
		}
		if (!gatt.setCharacteristicNotification(characteristic, enable)) {
			return false;
		}
		BluetoothGattDescriptor descriptor = characteristic.getDescriptor(UUID
				.fromString(lpcbtDevice.get_CLIENT_CHARACTERISTIC_CONFIG()));
		if (descriptor == null) {
			return false;
		}
		byte[] value = new byte[2];
		value[1] = 1;
		descriptor.setValue(value);
		// The descriptor ends up holding the standard enable or disable notification constant. The
		// result is whether the descriptor write could be started.
		if (enable) {
			descriptor
					.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		} else {
			descriptor
					.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
		}
		return gatt.writeDescriptor(descriptor);
	}

	/**
	 * Chooses between the given device and the first scanned one. When neither is available, it
	 * clears commManager.isStopScan40 instead of connecting.
	 */
	@Override
	public void connect(BluetoothDevice device, boolean isConnectLastUsed) {

		// stop current scan simply
		scan(false);

		if (isConnectLastUsed) {

			if (device != null) {
				gatt.connect(device, false);
			} else {
				commManager.isStopScan40 = false;
			}
		} else {

			if (scannedDevices.size() > 0 && scannedDevices.get(0) != null) {
				BluetoothDevice firstDevice = (BluetoothDevice) scannedDevices
						.get(0);
				gatt.connect(firstDevice, false);
			} else {
				commManager.isStopScan40 = false;
			}

		}
	}

	@Override
	public void disconnect(BluetoothDevice device) {

		// Checks the field device but cancels the connection of the argument device.
		if (gatt != null && this.device != null) {
			gatt.cancelConnection(device);
		}
	}

	@Override
	public AccessoryInfo getiDPS() {
		return accessoryInfo;
	}

	@Override
	public void sendData(BluetoothDevice device, byte[] data,
			CommandProtocol callback) {
		// The callback is stored before the checks, so it is replaced even when nothing is sent.
		responseCallback = callback;

		if (device == null || gatt == null) {
			return;
		}
		// The service and the characteristic must both have been registered for this address; if
		// either is missing, the call returns without writing.
		BluetoothGattService N_Lightning_Service = (BluetoothGattService) serviceMap
				.get(device.getAddress().replace(":", ""));

		if (N_Lightning_Service == null) {
			return;
		}
		BluetoothGattCharacteristic N_Lightning_Characteristic = (BluetoothGattCharacteristic) characteristicMap
				.get(device.getAddress().replace(":", ""));

		if (N_Lightning_Characteristic == null) {
			return;
		}

		N_Lightning_Characteristic.setValue(data);
		N_Lightning_Characteristic.setWriteType(1);

		gatt.writeCharacteristic(N_Lightning_Characteristic);
	}

	@Override
	public void scan(boolean enable) {

		if (enable) {
			gatt.startScan();
		} else {
			gatt.stopScan();
		}

	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void discoverService() {
		try {
			// Any exception from discovery disconnects the field device.
			gatt.discoverServices(device);
		} catch (Exception e) {
			disconnect(device);
		}
	}

	// reads one characteristic of the IDPS service of the given device
	private void readIdpsCharacteristic(BluetoothDevice device,
			String characteristicUuid) {
		// Returns silently if the IDPS service or the requested characteristic is absent.
		// Otherwise it only starts the read.
		BluetoothGattService idpsService = gatt.getService(device,
				UUID.fromString(lpcbtDevice.get_BLE_IDPS()));
		if (idpsService == null) {
			return;
		}
		BluetoothGattCharacteristic characteristic = idpsService
				.getCharacteristic(UUID.fromString(characteristicUuid));
		if (characteristic != null) {
			gatt.readCharacteristic(characteristic);
		}
	}

	/**
	 * These readers convert a UUID string from lpcbtDevice, which must be non-null when they are
	 * called.
	 */
	void readAccessoryName(BluetoothDevice device) {
		readIdpsCharacteristic(device, lpcbtDevice.get_ACCESSORY_NAME());
	}

	void readFirmwareVersion(BluetoothDevice device) {
		readIdpsCharacteristic(device, lpcbtDevice.get_FIRMWARE_VERSION());
	}

	void readHardwareVersion(BluetoothDevice device) {
		readIdpsCharacteristic(device, lpcbtDevice.get_HARDWARE_VERSION());
	}

	void readAccessoryManufacturer(BluetoothDevice device) {
		readIdpsCharacteristic(device, lpcbtDevice.get_ACCESSORY_MANUFA());
	}

	void readAccessoryModel(BluetoothDevice device) {
		readIdpsCharacteristic(device, lpcbtDevice.get_ACCESSORY_MODEL());
	}

	void readAccessorySerial(BluetoothDevice device) {
		readIdpsCharacteristic(device, lpcbtDevice.get_ACCESSORY_SERIAL());
	}

	/**
	 * Renders two uppercase hex digits per byte. For example, {0x0A, (byte)0xFF} gives "0AFF". The
	 * & 0xff keeps a negative byte such as -1 as "ff" rather than "ffffffff". An empty array gives
	 * "".
	 */
	String bytesToHex(byte[] data) {
		String hex = "";
		for (int i = 0; i < data.length; i++) {
			String part = Integer.toHexString(data[i] & 0xff);
			if (part.length() == 1) {
				part = '0' + part;
			}
			hex = hex + part.toUpperCase();
		}
		return hex;
	}

	/**
	 * Unlike the other readers, this one reads from the field device rather than a parameter.
	 */
	void readProtocolString() {
		readIdpsCharacteristic(device, lpcbtDevice.get_PROTOCOL_STRING());
	}

	/**
	 * Each call returns a new handler bound to this service.
	 */
	BluetoothGattCallback createGattCallback() {
		return new GattEventHandler(this);
	}

}
