/*
 * Each wrapper keeps its connection's gatt, which writeDescriptor uses and getCharacteristic
 * passes on.
 */
package com.samsung.android.sdk.bt.gatt;

/**
 * Stand-in for the GATT SDK's descriptor: wraps an android.bluetooth descriptor of one
 * connection.
 */
public class BluetoothGattDescriptor {
	public static final byte[] ENABLE_NOTIFICATION_VALUE = android.bluetooth.BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
	public static final byte[] DISABLE_NOTIFICATION_VALUE = android.bluetooth.BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE;

	android.bluetooth.BluetoothGattDescriptor descriptor;
	android.bluetooth.BluetoothGatt gatt;

	BluetoothGattDescriptor(android.bluetooth.BluetoothGattDescriptor descriptor,
			android.bluetooth.BluetoothGatt gatt) {
		this.descriptor = descriptor;
		this.gatt = gatt;
	}

	public boolean setValue(byte[] value) {
		return descriptor.setValue(value);
	}

	public BluetoothGattCharacteristic getCharacteristic() {
		return new BluetoothGattCharacteristic(descriptor.getCharacteristic(),
				gatt);
	}
}
