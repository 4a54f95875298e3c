/*
 * Tracks the GATT profile proxy for LPCBT422Service: on connection it stores the proxy and
 * registers a new callback from createGattCallback, and on disconnection it unregisters and clears
 * it. Other profiles are ignored.
 */
package brivaza.androidnin1.bluetooth.lpcbt.manager;

import android.bluetooth.BluetoothProfile;

import com.samsung.android.sdk.bt.gatt.BluetoothGatt;

/**
 * 相关服务回调
 */
final class ProfileServiceListener implements BluetoothProfile.ServiceListener {
    private LPCBT422Service service;

    ProfileServiceListener(LPCBT422Service service) {
        this.service = service;
    }

    public final void onServiceDisconnected(int profile) {
        if (profile == BluetoothProfile.GATT) {
            if (service.gatt != null) {
                service.gatt.unregisterApp();
            }
            // GattEventHandler ignores connection-state events while gatt is null.
            service.gatt = null;
        }
    }

    public final void onServiceConnected(int profile, BluetoothProfile proxy) {
        if (profile == BluetoothProfile.GATT) {
            service.gatt = (BluetoothGatt) proxy;
            service.gatt.registerApp(service.createGattCallback());
        }
    }
}
