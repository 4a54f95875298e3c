package com.samsung.android.sdk.bt.gatt;

import android.bluetooth.BluetoothProfile;
import android.content.Context;

/**
 * Stand-in for the GATT SDK's entry point (Android 4.2.2 phones): hands out a BluetoothGatt proxy
 * that works through android.bluetooth.
 */
public final class BluetoothGattAdapter {
	/** Answers the listener at once with a proxy for the profile (7, GATT). */
	public static void getProfileProxy(Context context,
			BluetoothProfile.ServiceListener listener, int profile) {
		listener.onServiceConnected(profile, new BluetoothGatt(context));
	}
}
