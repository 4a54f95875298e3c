/*
 * Binds the user to the device through DataHelper. On success it makes a new six-digit user id and
 * sends it to the device; on failure it logs and reports false to the observer.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

import android.util.Log;

import brivaza.androidAM.data.DataHelper;

final class BindUserThread extends Thread {
	
	private AM3SControl control;
	
	BindUserThread(AM3SControl control) {
		this.control = control;
	}

	@Override
	public final void run() {
		if (DataHelper.bindUser(control.context, control.userKey, control.getDevice().getAddress().replaceAll(":", ""))) {
			for (int i = 0; i < 6; i++) {
				// Math.random() is in [0,1), so truncating ten times it gives 0 to 9; for example
				// 0.73 gives 7.
				int r = (int) (Math.random() * 10);
				control.userIdDigits[i] = r;
			}
			// The digits are written into the control's shared array before sending, so the
			// control keeps the id it sent.
			control.commandSender.setUserId(control.userIdDigits);
		} else {
			Log.i(control.TAG, "绑定失败");
			control.observer.msgSetUserId_AM3s(false);
		}
	}

}
