/*
 * Parses raw sleep bytes on a background thread for the control's userKey and colon-free device
 * address, then passes the result to the observer's AM3s sleep callback.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

import brivaza.androidAM.data.DataHelper;

final class SleepDataSendSThread extends Thread {
	
	private AM3SControl control;
	
	private final byte[] data;

	SleepDataSendSThread(AM3SControl control, byte[] data) {
		this.control = control;
		this.data = data;
	}

	@Override
	public final void run() {
		control.observer.msgSleepData_AM3s(DataHelper.parseSleepData(control.context, control.userKey, control.getDevice().getAddress().replaceAll(":", ""), data));
	}

}
