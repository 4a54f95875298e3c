/*
 * Parses raw activity bytes on a background thread and passes the result to the observer's AM3
 * activity callback, using the context, account, static userId and colon-free device address.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

import brivaza.androidAM.data.DataHelper;

final class ActivityDataSendThread extends Thread {
	
	private AM3Control control;
	
	private final byte[] data;

	ActivityDataSendThread(AM3Control control, byte[] data) {
		this.control = control;
		this.data = data;
	}

	@Override
	public final void run() {
		control.observer.msgActivityData_AM3(DataHelper.parseActivityData(control.context, control.account, AM3Control.userId, control.getDevice().getAddress().replaceAll(":", ""), data));
	}

}
