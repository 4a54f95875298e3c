/*
 * Abstract receiver of a device plus an integer state; ServiceCallback43 reports 1 on connection.
 */
package brivaza.androidnin1.bluetooth.lpcbt.manager;

import android.bluetooth.BluetoothDevice;

public abstract class DeviceConnectListener {
    public abstract void onStateChanged(BluetoothDevice device, int state);
}
