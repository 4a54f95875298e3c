/*
 * Each wrapper the stub hands out carries the android.bluetooth.BluetoothGatt of its own
 * connection, so reads, writes and notification switches go straight to that connection. Calls
 * that take a device look its connection up in gatts, which connect fills and a disconnected state
 * empties after closing the connection. Events from every connection come back through the one
 * link callback, which wraps them and passes them to whichever callback registerApp set last.
 */
package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the GATT SDK's profile proxy: one object for every device, scanning, connecting,
 * discovering, reading, writing and notifying through android.bluetooth, and reporting to the
 * BluetoothGattCallback given to registerApp. Connections are kept by device address.
 */
public class BluetoothGatt implements BluetoothProfile {
	private Context context;
	private BluetoothManager manager;
	private BluetoothGattCallback callback;
	private Map<String, android.bluetooth.BluetoothGatt> gatts = new HashMap<String, android.bluetooth.BluetoothGatt>();

	private ScanCallback scanCallback = new ScanCallback() {
		@Override
		public void onScanResult(int callbackType, ScanResult result) {
			callback.onScanResult(result.getDevice(), result.getRssi(), result
					.getScanRecord().getBytes());
		}
	};

	// the stack's events for every connection, handed on as the SDK's
	private android.bluetooth.BluetoothGattCallback link = new android.bluetooth.BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(android.bluetooth.BluetoothGatt gatt,
				int status, int newState) {
			if (newState == STATE_CONNECTED) {
				gatts.put(gatt.getDevice().getAddress(), gatt);
			}
			if (newState == STATE_DISCONNECTED) {
				gatts.remove(gatt.getDevice().getAddress());
				gatt.close();
			}
			callback.onConnectionStateChange(gatt.getDevice(), status, newState);
		}

		@Override
		public void onServicesDiscovered(android.bluetooth.BluetoothGatt gatt,
				int status) {
			callback.onServicesDiscovered(gatt.getDevice(), status);
		}

		@Override
		public void onCharacteristicRead(android.bluetooth.BluetoothGatt gatt,
				android.bluetooth.BluetoothGattCharacteristic characteristic,
				int status) {
			callback.onCharacteristicRead(new BluetoothGattCharacteristic(
					characteristic, gatt), status);
		}

		@Override
		public void onCharacteristicChanged(android.bluetooth.BluetoothGatt gatt,
				android.bluetooth.BluetoothGattCharacteristic characteristic) {
			callback.onCharacteristicChanged(new BluetoothGattCharacteristic(
					characteristic, gatt));
		}

		@Override
		public void onDescriptorRead(android.bluetooth.BluetoothGatt gatt,
				android.bluetooth.BluetoothGattDescriptor descriptor, int status) {
			callback.onDescriptorRead(new BluetoothGattDescriptor(descriptor,
					gatt), status);
		}

		@Override
		public void onDescriptorWrite(android.bluetooth.BluetoothGatt gatt,
				android.bluetooth.BluetoothGattDescriptor descriptor, int status) {
			callback.onDescriptorWrite(new BluetoothGattDescriptor(descriptor,
					gatt), status);
		}
	};

	BluetoothGatt(Context context) {
		this.context = context;
		manager = (BluetoothManager) context
				.getSystemService(Context.BLUETOOTH_SERVICE);
	}

	/** The app's callback gets every event from now on. */
	public void registerApp(BluetoothGattCallback callback) {
		this.callback = callback;
	}

	public void unregisterApp() {
		callback = null;
	}

	public void startScan() {
		manager.getAdapter().getBluetoothLeScanner().startScan(scanCallback);
	}

	public void stopScan() {
		manager.getAdapter().getBluetoothLeScanner().stopScan(scanCallback);
	}

	public void connect(BluetoothDevice device, boolean autoConnect) {
		gatts.put(device.getAddress(),
				device.connectGatt(context, autoConnect, link));
	}

	/** Ends the connection, or the attempt; onConnectionStateChange follows a connection. */
	public void cancelConnection(BluetoothDevice device) {
		gatts.get(device.getAddress()).disconnect();
	}

	/** onServicesDiscovered answers. */
	public boolean discoverServices(BluetoothDevice device) {
		return gatts.get(device.getAddress()).discoverServices();
	}

	public List<BluetoothGattService> getServices(BluetoothDevice device) {
		android.bluetooth.BluetoothGatt gatt = gatts.get(device.getAddress());
		List<BluetoothGattService> services = new ArrayList<BluetoothGattService>();
		for (android.bluetooth.BluetoothGattService service : gatt.getServices()) {
			services.add(new BluetoothGattService(service, gatt));
		}
		return services;
	}

	/** null when the device offers no such service. */
	public BluetoothGattService getService(BluetoothDevice device, UUID uuid) {
		android.bluetooth.BluetoothGatt gatt = gatts.get(device.getAddress());
		android.bluetooth.BluetoothGattService service = gatt.getService(uuid);
		return service == null ? null : new BluetoothGattService(service, gatt);
	}

	/** onCharacteristicRead answers. */
	public boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
		return characteristic.gatt.readCharacteristic(characteristic.characteristic);
	}

	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
		return characteristic.gatt
				.writeCharacteristic(characteristic.characteristic);
	}

	/** Notified values reach onCharacteristicChanged once the device's descriptor allows it. */
	public boolean setCharacteristicNotification(
			BluetoothGattCharacteristic characteristic, boolean enable) {
		return characteristic.gatt.setCharacteristicNotification(
				characteristic.characteristic, enable);
	}

	/** onDescriptorWrite answers. */
	public boolean writeDescriptor(BluetoothGattDescriptor descriptor) {
		return descriptor.gatt.writeDescriptor(descriptor.descriptor);
	}

	// BluetoothProfile: what the stack knows of GATT connections

	@Override
	public List<BluetoothDevice> getConnectedDevices() {
		return manager.getConnectedDevices(GATT);
	}

	@Override
	public List<BluetoothDevice> getDevicesMatchingConnectionStates(int[] states) {
		return manager.getDevicesMatchingConnectionStates(GATT, states);
	}

	@Override
	public int getConnectionState(BluetoothDevice device) {
		return manager.getConnectionState(device, GATT);
	}

	@Override
	public BluetoothAdapter getAdapter() {
		return manager.getAdapter();
	}

	/** The stack's hooks for its own binder proxies; this one binds nothing. */
	@Override
	public void onServiceConnected(IBinder service) {
	}

	@Override
	public void onServiceDisconnected() {
	}
}
