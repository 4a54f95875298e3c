/*
 * Callback pair for connection events: identification needed, and connected with its device.
 */
package brivaza.androidnin1.bluetooth.lpcbt.manager;

import android.bluetooth.BluetoothDevice;

public interface ConnectionCallback {
    void onNeedIdentify();

    void onConnected(boolean connected, BluetoothDevice device);
}
