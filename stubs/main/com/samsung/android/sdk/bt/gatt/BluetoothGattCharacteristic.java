package com.samsung.android.sdk.bt.gatt;

import java.util.UUID;

/**
 * Stand-in for the GATT SDK's characteristic: wraps an android.bluetooth characteristic of one
 * connection.
 */
public class BluetoothGattCharacteristic {
	android.bluetooth.BluetoothGattCharacteristic characteristic;
	android.bluetooth.BluetoothGatt gatt;

	BluetoothGattCharacteristic(
			android.bluetooth.BluetoothGattCharacteristic characteristic,
			android.bluetooth.BluetoothGatt gatt) {
		this.characteristic = characteristic;
		this.gatt = gatt;
	}

	public UUID getUuid() {
		return characteristic.getUuid();
	}

	public byte[] getValue() {
		return characteristic.getValue();
	}

	public boolean setValue(byte[] value) {
		return characteristic.setValue(value);
	}

	/** 1: write without response, 2: with response. */
	public void setWriteType(int writeType) {
		characteristic.setWriteType(writeType);
	}

	/** null when the characteristic has no such descriptor. */
	public BluetoothGattDescriptor getDescriptor(UUID uuid) {
		android.bluetooth.BluetoothGattDescriptor descriptor = characteristic
				.getDescriptor(uuid);
		return descriptor == null ? null : new BluetoothGattDescriptor(
				descriptor, gatt);
	}
}
