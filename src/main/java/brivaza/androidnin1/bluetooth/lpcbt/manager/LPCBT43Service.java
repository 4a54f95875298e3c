/*
 * Bluetooth LE service that delegates radio work to an LPCBT object and receives its events as an
 * LPCBTCallBack. scanLpcbtDevice starts a ScanStartTask. onScanResult connects the first device
 * whose name contains "AM3S" or "Activity", and onConnectionStateChange picks the matching
 * Control. Characteristic reads fill AccessoryInfo and end in onNeedIdentify. Notifications are
 * routed to the connected device's Control through the shared map. A 10-second connect timer runs
 * a ScanResetTask unless a disconnect of the target address cancels it.
 */
package brivaza.androidnin1.bluetooth.lpcbt.manager;

import android.app.Activity;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.brivaza.lpcbt.LPCBT;
import com.brivaza.lpcbt.callback.LPCBTCallBack;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import brivaza.androidAM.bluetooth.BTCommManager;
import brivaza.androidnin1.bluetooth.lpcbt.AM3Control;
import brivaza.androidnin1.bluetooth.lpcbt.AM3SControl;
import brivaza.androidnin1.bluetooth.lpcbt.CommandProtocol;
import brivaza.androidnin1.bluetooth.lpcbt.Control;

public class LPCBT43Service extends Service implements LPCBTCallBack,
		LPCBTService {
	private Service43Binder binder = new Service43Binder(this);
	LPCBT lpcbt;
	BluetoothDevice device;
	List scannedDevices = new ArrayList();
	AccessoryInfo accessoryInfo;
	BTCommManager commManager = BTCommManager.getInstance();
	private Timer scanTimer;
	private TimerTask scanTimerTask;
	/**
	 * Once true, scan results are ignored until the next scanLpcbtDevice.
	 */
	boolean scanStopped = false;

	private Timer connectTimer;
	private TimerTask connectTimerTask;
	private Handler handler = new ConnectMessageHandler(this);
	private CommandProtocol callback;
	/**
	 * Guards against starting a second scan while one is running.
	 */
	boolean scanning = false;
	/**
	 * Colon-free address of the last connect attempt. While it is still "", endsWith matches every
	 * address, so any disconnect cancels the connect timer.
	 */
	private String connectingAddress = "";

	private ConnectionCallback listener = new ServiceCallback43(this);

	Activity activity;
	Control control;

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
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
	public AccessoryInfo getiDPS() {
		return accessoryInfo;
	}

	/**
	 * accessoryInfo is assigned only here, so this must run before characteristic reads arrive.
	 */
	public void setiDPS(AccessoryInfo i) {
		accessoryInfo = i;

	}

	@Override
	public void scanLpcbtDevice() {
		scanStopped = false;

		scannedDevices.clear();
		scanTimer = new Timer();
		scanTimerTask = new ScanStartTask(this);

		// The ScanStartTask runs once, 200 ms after the call, on a new Timer.
		scanTimer.schedule(scanTimerTask, 200);

	}

	public void connectOvertime() {
		connectTimer = new Timer();
		connectTimerTask = new ScanResetTask(this);

		// If it is not cancelled within 10000 ms, the ScanResetTask runs.
		connectTimer.schedule(connectTimerTask, 10000);
	}

	public void cancelConnectTimer() {
		// Skips cancelling when no connect timer was ever started.
		if (connectTimerTask != null) {
			connectTimerTask.cancel();
			connectTimer.cancel();
		}
	}

	@Override
	public void cancelScanTimer() {
		scanStopped = true;

		// stop scanning
		scan(false);
		// Needs a prior scanLpcbtDevice, because both fields are dereferenced without a check.
		scanTimerTask.cancel();
		scanTimer.cancel();
	}

	/**
	 * Synchronized with the scanStopped check, so only the first matching result is connected;
	 * later results return at once.
	 */
	private synchronized void connectFoundDevice(BluetoothDevice device) {
		if (scanStopped) {
			return;
		}

		scanStopped = true;

		scan(false);

		this.device = device;

		handler.sendEmptyMessage(12);
	}

	public void onConnectionStateChange(final BluetoothDevice device,
			int status, int newState) {
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			this.device = device;

			// The name picks the control. A name containing both substrings ends up with
			// AM3Control, because that check runs second. With no name known, the control of
			// the last connection stays.
			if (device.getName() != null && device.getName().contains("AM3S")) {
				control = new AM3SControl(listener, this, device);
				lpcbt.setLpcbtdevice(control);
			}
			if (device.getName() != null && device.getName().contains("Activity")) {
				control = new AM3Control(listener, this, device);
				lpcbt.setLpcbtdevice(control);
			}

		}
		// On disconnect, drops the device's Control from the shared map, reports state 0 and
		// clears isStopScan40.
		if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			String deviceAddr = device.getAddress().replace(":", "");
			mapBluetooth40DeviceConnected.remove(deviceAddr);
			commManager.lpcbtconnectCall.onStateChanged(device, 0);
			commManager.isStopScan40 = false;
			if (deviceAddr.endsWith(connectingAddress)) {
				cancelConnectTimer();
			}
		}

	}

	/**
	 * Data goes to the Control registered for this address. With no entry, it goes to the callback
	 * from the last sendData.
	 */
	public void onCharacteristicChanged(BluetoothDevice device, byte[] data) {
		String deviceAddr = device.getAddress().replace(":", "");
		Control connectedControl = (Control) mapBluetooth40DeviceConnected
				.get(deviceAddr);
		if (connectedControl == null) {
			callback.processReceived(data);
			return;
		}
		CommandProtocol cmd = connectedControl.getLcbtCommand();
		cmd.processReceived(data);

	}

	public void onCharacteristicRead(byte[] data, UUID uuid, int readState,
			boolean isLightning) {
		// A non-lightning read disconnects the device, yet the UUID matching below still runs.
		if (!isLightning) {
			lpcbt.disconnect(this.device.getAddress().replace(":", ""));
			commManager.isStopScan40 = false;
		}
		// control must be set already, which onConnectionStateChange does for "AM3S" and
		// "Activity" names.
		UUID _PROTOCOL_STRING = UUID.fromString(control.get_PROTOCOL_STRING());
		UUID _ACCESSORY_NAME = UUID.fromString(control.get_ACCESSORY_NAME());
		UUID _FIRMWARE_VERSION = UUID
				.fromString(control.get_FIRMWARE_VERSION());
		UUID _HARDWARE_VERSION = UUID
				.fromString(control.get_HARDWARE_VERSION());
		UUID _ACCESSORY_MANUFA = UUID
				.fromString(control.get_ACCESSORY_MANUFA());
		UUID _ACCESSORY_MODEL = UUID.fromString(control.get_ACCESSORY_MODEL());
		UUID _ACCESSORY_SERIAL = UUID.fromString(control
				.get_ACCESSORY_SERIAL());

		if (uuid.equals(_PROTOCOL_STRING)) {
			accessoryInfo.setProtocol(lpcbt.getProtocol());
		}
		if (uuid.equals(_ACCESSORY_NAME)) {
			accessoryInfo.setAcceName(lpcbt.getAcceName());
		}

		if (uuid.equals(_FIRMWARE_VERSION)) {
			accessoryInfo.setAcceFirm(lpcbt.getAcceFirm());
		}
		if (uuid.equals(_HARDWARE_VERSION)) {
			accessoryInfo.setAcceHard(lpcbt.getAcceHard());
		}
		if (uuid.equals(_ACCESSORY_MANUFA)) {
			accessoryInfo.setAcceManu(lpcbt.getAcceManu());
		}
		if (uuid.equals(_ACCESSORY_MODEL)) {
			accessoryInfo.setAcceMode(lpcbt.getAcceMode());

		}
		if (uuid.equals(_ACCESSORY_SERIAL)) {
			accessoryInfo.setAcceSeri(lpcbt.getAcceSeri());

			// The serial number read is what triggers identification.
			listener.onNeedIdentify();
		}
	}

	public void onDescriptorRead(byte[] data, UUID uuid, int readState) {
	}

	/**
	 * Bluetooth 4.0 device Discovered
	 */
	public void onScanResult(BluetoothDevice device, int rssi, byte[] mfgData) {
		// A name containing both substrings connects once. The first call sets scanStopped, so the
		// second check does nothing.
		if (device.getName() != null && device.getName().contains("AM3S")) {
			if (scanStopped) {

			} else {
				connectFoundDevice(device);
			}

		}
		if (device.getName() != null && device.getName().contains("Activity")) {
			if (scanStopped) {

			} else {
				connectFoundDevice(device);
			}

		}
	}

	public void onServicesDiscovered(BluetoothDevice device, int serviceState) {
		if (serviceState == 0) {
			lpcbt.disconnect(device.getAddress().replace(":", ""));
			return;
		}
		discoverService();

	}

	/**
	 * A finished descriptor write starts the IDPS reads.
	 */
	public void onDescriptorWrite() {
		lpcbt.getIDPS();
	}

	@Override
	public void scan(boolean enable) {
		// A stop is always forwarded, even when no scan is running.
		if (enable && scanning == false) {
			scanning = true;
			lpcbt.startScanDevice();
		} else if (!enable) {
			scanning = false;
			lpcbt.stopScanDevice();
		}

	}

	@Override
	public void connect(BluetoothDevice device, boolean isConnectLastUsed) {

		// stop current scan simply
		scan(false);

		if (isConnectLastUsed) {
			// The last-used path needs a prior scanLpcbtDevice and always starts the 10-second
			// timer, even with a null device. The other path starts no timer.
			cancelScanTimer();

			if (device != null) {
				scanStopped = true;
				connectingAddress = device.getAddress().replace(":", "");
				lpcbt.connectDevice(device.getAddress());
			} else {
				commManager.isStopScan40 = false;
			}
			connectOvertime();
			return;
		} else {

			if (scannedDevices.size() > 0) {
				if (scannedDevices.get(0) != null) {
					BluetoothDevice firstDevice = (BluetoothDevice) scannedDevices
							.get(0);
					connectingAddress = firstDevice.getAddress().replace(":",
							"");
					lpcbt.connectDevice(firstDevice.getAddress());
				} else {
					commManager.isStopScan40 = false;
				}
			} else {
				commManager.isStopScan40 = false;
			}

		}
	}

	@Override
	public void sendData(BluetoothDevice device, byte[] data,
			CommandProtocol callback) {
		// Kept for notifications from devices with no Control in the shared map.
		this.callback = callback;
		lpcbt.sendData(device, data);
	}

	@Override
	public void disconnect(BluetoothDevice device) {
		lpcbt.disconnect(device.getAddress().replace(":", ""));
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void discoverService() {
		try {
			lpcbt.discoverService();
		} catch (Exception e) {
			lpcbt.disconnect(
					this.device.getAddress().replace(":", ""));
		}
	}
}
