/*
 * Binds the control's userKey to the connected device, identified by its colon-free address,
 * through DataHelper on a background thread; no result is handled here.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

import brivaza.androidAM.data.DataHelper;

final class BindDeviceThread extends Thread {
	
	private AM3SControl control;

	BindDeviceThread(AM3SControl control) {
		this.control = control;
	}

	@Override
	public final void run() {
		DataHelper.bindDevice(control.context, control.userKey, control.getDevice().getAddress().replaceAll(":", ""));
	}

}
