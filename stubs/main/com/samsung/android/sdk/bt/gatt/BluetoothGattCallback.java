package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothDevice;

/**
 * Stand-in for the GATT SDK's callback: what BluetoothGatt reports to the app registered with
 * registerApp.
 */
public abstract class BluetoothGattCallback {
	/** A device seen in a scan; scanRecord is its advertisement. */
	public abstract void onScanResult(BluetoothDevice device, int rssi,
			byte[] scanRecord);

	/** newState is a BluetoothProfile.STATE_… value. */
	public abstract void onConnectionStateChange(BluetoothDevice device,
			int status, int newState);

	/** status 0 is success. */
	public abstract void onServicesDiscovered(BluetoothDevice device, int status);

	public abstract void onCharacteristicRead(
			BluetoothGattCharacteristic characteristic, int status);

	public abstract void onCharacteristicChanged(
			BluetoothGattCharacteristic characteristic);

	public abstract void onDescriptorRead(BluetoothGattDescriptor descriptor,
			int status);

	public abstract void onDescriptorWrite(BluetoothGattDescriptor descriptor,
			int status);
}
