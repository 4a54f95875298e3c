package com.brivaza.lpcbt.callback;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

/**
 * Stand-in for the LPCBT library's callback: what LPCBT reports, attached through
 * LPCBT.lpcbtNotify.
 */
public interface LPCBTCallBack {
	/** A device seen in a scan; scanRecord is its advertisement. */
	void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord);

	/** newState is a BluetoothProfile.STATE_… value. */
	void onConnectionStateChange(BluetoothDevice device, int status, int newState);

	/** serviceState is 1 when the device offers a COMM service, 0 when not. */
	void onServicesDiscovered(BluetoothDevice device, int serviceState);

	/** Notification of the COMM receive characteristic is on. */
	void onDescriptorWrite();

	void onDescriptorRead(byte[] data, UUID uuid, int readState);

	/** A device-information read; isLightning tells that the device offers a COMM service. */
	void onCharacteristicRead(byte[] data, UUID uuid, int readState,
			boolean isLightning);

	/** A frame the device notified on the COMM receive characteristic. */
	void onCharacteristicChanged(BluetoothDevice device, byte[] data);
}
