/*
 * Parses raw sleep bytes off the caller's thread using the control's account and colon-free device
 * address, then delivers the result to the observer's AM3 sleep callback.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

import brivaza.androidAM.data.DataHelper;

final class SleepDataSendThread extends Thread {
	
	private AM3Control control;
	
	private final byte[] data;

	SleepDataSendThread(AM3Control control, byte[] data) {
		this.control = control;
		this.data = data;
	}

	@Override
	public final void run() {
		control.observer.msgSleepData_AM3(DataHelper.parseSleepData(control.context, control.account, control.getDevice().getAddress().replaceAll(":", ""), data));
	}

}
