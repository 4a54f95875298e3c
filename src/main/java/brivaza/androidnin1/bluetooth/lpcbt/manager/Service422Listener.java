/*
 * Connection callbacks for LPCBT422Service, which share the service's commManager and control.
 */
package brivaza.androidnin1.bluetooth.lpcbt.manager;

import android.bluetooth.BluetoothDevice;

final class Service422Listener implements ConnectionCallback {

	private LPCBT422Service service;

	Service422Listener(LPCBT422Service service) {
		this.service = service;
	}

	@Override
	public final void onNeedIdentify() {

		// Identification runs only while commManager.isStopScan40Ex is false.
		if (!service.commManager.isStopScan40Ex) {
			service.control.identification();
		}

	}

	@Override
	public final void onConnected(boolean connected, BluetoothDevice device) {

		String deviceAddr = device.getAddress().replace(":", "");
		// Stores the service's current control whatever the connected flag says, replacing any
		// earlier entry for this address.
		LPCBTService.mapBluetooth40DeviceConnected.put(deviceAddr,
				service.control);

	}

}
