/*
 * Turns connection state changes from the Bluetooth service into connect or disconnect notices for
 * the manager's observers.
 */
package brivaza.androidAM.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.util.Log;

import brivaza.androidnin1.bluetooth.lpcbt.manager.DeviceConnectListener;

final class ConnectionStateCallback extends DeviceConnectListener {

	private BTCommManager manager;

	ConnectionStateCallback(BTCommManager manager){
		this.manager=manager;
	}
	
	@Override
	public final void onStateChanged(BluetoothDevice device, int state) {
		// State 1 counts as connected and any other value as disconnected. The address loses its
		// colons, so 00:11:22:33:44:55 becomes 001122334455.
		if (1 == state) {
			if (manager.isLogEnabled())Log.i(manager.TAG, "am state " + state);
            manager.msgSubject.notifyObserverDeviceConnect(device.getAddress().replaceAll(":",""));
		} else{
            if (manager.isLogEnabled())Log.i(manager.TAG, "am state " + state);
            manager.msgSubject.notifyObserverDeviceDisconnect(device.getAddress().replaceAll(":", ""));
        }

    }
}
