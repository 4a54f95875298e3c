/*
 * Calls lastSleepDatas() on the owner's control from a separate thread.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

final class LastSleepThread extends Thread {
	
	private AM3SProtocol owner;
	
	LastSleepThread(AM3SProtocol owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.control.lastSleepDatas();
	}

}
