/*
 * Parses raw activity bytes on a background thread and hands the result to the observer's AM3s
 * activity callback, using the context, userKey, the static AM3Control.userId and the colon-free
 * device address.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

import brivaza.androidAM.data.DataHelper;

final class ActivityDataSendSThread extends Thread {
	
	private AM3SControl control;
	
	private final byte[] data;

	ActivityDataSendSThread(AM3SControl control, byte[] data) {
		this.control = control;
		this.data = data;
	}

	@Override
	public final void run() {
		control.observer.msgActivityData_AM3s(DataHelper.parseActivityData(control.context, control.userKey, AM3Control.userId, control.getDevice().getAddress().replaceAll(":", ""), data));
	}

}
