package com.brivaza.lpcbt;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.brivaza.lpcbt.callback.LPCBTCallBack;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the LPCBT Bluetooth LE library: scans, connects and talks GATT through
 * android.bluetooth, and reports to the LPCBTCallBack attached to lpcbtNotify. Connections are
 * kept by address without colons; discoverService and getIDPS work on the one connected last.
 */
public class LPCBT {
	public final Notify lpcbtNotify = new Notify();
	private Activity activity;
	private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	LPCBTDevice lpcbtdevice;
	Map<String, BluetoothGatt> gatts = new HashMap<String, BluetoothGatt>();
	Map<String, BluetoothGattCharacteristic> transmits = new HashMap<String, BluetoothGattCharacteristic>();
	BluetoothGatt gatt;
	BluetoothGattCharacteristic receive;
	LinkedList<String> idpsReads = new LinkedList<String>();
	Map<UUID, byte[]> idpsValues = new HashMap<UUID, byte[]>();

	private ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			lpcbtNotify.callBack.onScanResult(result.getDevice(),
					result.getRssi(), result.getScanRecord().getBytes());
		}
	};

	public LPCBT(Activity activity) {
		this.activity = activity;
	}

	/** The UUIDs of the device being connected. */
	public void setLpcbtdevice(LPCBTDevice lpcbtdevice) {
		this.lpcbtdevice = lpcbtdevice;
	}

	public void startScanDevice() {
		adapter.getBluetoothLeScanner().startScan(scanCallback);
	}

	public void stopScanDevice() {
		adapter.getBluetoothLeScanner().stopScan(scanCallback);
	}

	/** Once connected, the services are discovered without being asked. */
	public void connectDevice(String address) {
		adapter.getRemoteDevice(address).connectGatt(activity, false, lpcbtNotify);
	}

	/** Nothing happens for an address that has no connection. */
	public void disconnect(String address) {
		if (gatts.containsKey(address))
			gatts.get(address).disconnect();
	}

	/** Turns on notification of the COMM receive characteristic; onDescriptorWrite follows. */
	public void discoverService() {
		gatt.setCharacteristicNotification(receive, true);
		BluetoothGattDescriptor config = receive.getDescriptor(UUID
				.fromString(lpcbtdevice.get_CLIENT_CHARACTERISTIC_CONFIG()));
		config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
		gatt.writeDescriptor(config);
	}

	/** Reads the device-information characteristics one after another, the serial last. */
	public void getIDPS() {
		idpsValues.clear();
		idpsReads.clear();
		idpsReads.add(lpcbtdevice.get_PROTOCOL_STRING());
		idpsReads.add(lpcbtdevice.get_ACCESSORY_NAME());
		idpsReads.add(lpcbtdevice.get_FIRMWARE_VERSION());
		idpsReads.add(lpcbtdevice.get_HARDWARE_VERSION());
		idpsReads.add(lpcbtdevice.get_ACCESSORY_MANUFA());
		idpsReads.add(lpcbtdevice.get_ACCESSORY_MODEL());
		idpsReads.add(lpcbtdevice.get_ACCESSORY_SERIAL());
		readNextIdps();
	}

	// reads the next characteristic the device offers; each read answers in onCharacteristicRead
	void readNextIdps() {
		BluetoothGattService idps = gatt.getService(UUID.fromString(lpcbtdevice
				.get_BLE_IDPS()));
		while (!idpsReads.isEmpty()) {
			BluetoothGattCharacteristic characteristic = idps
					.getCharacteristic(UUID.fromString(idpsReads.poll()));
			if (characteristic != null) {
				gatt.readCharacteristic(characteristic);
				return;
			}
		}
	}

	/**
	 * Writes the frame to the COMM transmit characteristic of the device; as on Android, nothing is
	 * written once its connection has ended.
	 */
	public void sendData(BluetoothDevice device, byte[] data) {
		String address = device.getAddress().replace(":", "");
		BluetoothGattCharacteristic transmit = transmits.get(address);
		if (transmit == null)
			return;
		transmit.setValue(data);
		gatts.get(address).writeCharacteristic(transmit);
	}

	public String getProtocol() {
		return text(lpcbtdevice.get_PROTOCOL_STRING());
	}

	public String getAcceName() {
		return text(lpcbtdevice.get_ACCESSORY_NAME());
	}

	public String getAcceFirm() {
		return text(lpcbtdevice.get_FIRMWARE_VERSION());
	}

	public String getAcceHard() {
		return text(lpcbtdevice.get_HARDWARE_VERSION());
	}

	public String getAcceManu() {
		return text(lpcbtdevice.get_ACCESSORY_MANUFA());
	}

	public String getAcceMode() {
		return text(lpcbtdevice.get_ACCESSORY_MODEL());
	}

	/** The serial as hex, two uppercase digits a byte. */
	public String getAcceSeri() {
		byte[] value = idpsValues.get(UUID.fromString(lpcbtdevice
				.get_ACCESSORY_SERIAL()));
		if (value == null) {
			return null;
		}
		StringBuilder hex = new StringBuilder();
		for (byte b : value) {
			hex.append(String.format("%02X", b & 0xff));
		}
		return hex.toString();
	}

	// what was read from that characteristic, as UTF-8 text; null before the read
	private String text(String uuid) {
		byte[] value = idpsValues.get(UUID.fromString(uuid));
		return value == null ? null : new String(value, StandardCharsets.UTF_8);
	}

	/**
	 * Turns the stack's GATT events into reports for the attached callback, keeping the state of
	 * the attached LPCBT.
	 */
	public static class Notify extends BluetoothGattCallback {
		LPCBT lpcbt;
		LPCBTCallBack callBack;

		public void attach(LPCBT lpcbt, LPCBTCallBack callBack) {
			this.lpcbt = lpcbt;
			this.callBack = callBack;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			String address = gatt.getDevice().getAddress().replace(":", "");
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				lpcbt.gatts.put(address, gatt);
				lpcbt.gatt = gatt;
			}
			if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				lpcbt.gatts.remove(address);
				lpcbt.transmits.remove(address);
				gatt.close();
			}
			// reported first: the callback hands over the device's UUIDs the discovery needs
			callBack.onConnectionStateChange(gatt.getDevice(), status, newState);
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				gatt.discoverServices();
			}
		}

		/** Looks for the first COMM service alternative the device offers. */
		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			LPCBTDevice uuids = lpcbt.lpcbtdevice;
			String[] services = uuids.get_COMM_SERVICE();
			int state = 0;
			for (int i = 0; i < services.length && state == 0; i++) {
				BluetoothGattService service = gatt.getService(UUID
						.fromString(services[i]));
				if (service != null) {
					lpcbt.receive = service.getCharacteristic(UUID
							.fromString(uuids.get_COMM_RECEIVE()[i]));
					lpcbt.transmits.put(gatt.getDevice().getAddress()
							.replace(":", ""), service.getCharacteristic(UUID
							.fromString(uuids.get_COMM_TRANSMIT()[i])));
					state = 1;
				}
			}
			callBack.onServicesDiscovered(gatt.getDevice(), state);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			callBack.onDescriptorWrite();
		}

		@Override
		public void onDescriptorRead(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			callBack.onDescriptorRead(descriptor.getValue(),
					descriptor.getUuid(), status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			lpcbt.idpsValues.put(characteristic.getUuid(),
					characteristic.getValue());
			boolean isLightning = lpcbt.transmits.containsKey(gatt.getDevice()
					.getAddress().replace(":", ""));
			callBack.onCharacteristicRead(characteristic.getValue(),
					characteristic.getUuid(), status, isLightning);
			lpcbt.readNextIdps();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic) {
			callBack.onCharacteristicChanged(gatt.getDevice(),
					characteristic.getValue());
		}
	}
}
