package com.samsung.android.sdk.bt.gatt;

import java.util.UUID;

/**
 * Stand-in for the GATT SDK's service: wraps an android.bluetooth service of one connection.
 */
public class BluetoothGattService {
	android.bluetooth.BluetoothGattService service;
	android.bluetooth.BluetoothGatt gatt;

	BluetoothGattService(android.bluetooth.BluetoothGattService service,
			android.bluetooth.BluetoothGatt gatt) {
		this.service = service;
		this.gatt = gatt;
	}

	public UUID getUuid() {
		return service.getUuid();
	}

	/** null when the service has no such characteristic. */
	public BluetoothGattCharacteristic getCharacteristic(UUID uuid) {
		android.bluetooth.BluetoothGattCharacteristic characteristic = service
				.getCharacteristic(uuid);
		return characteristic == null ? null : new BluetoothGattCharacteristic(
				characteristic, gatt);
	}
}
