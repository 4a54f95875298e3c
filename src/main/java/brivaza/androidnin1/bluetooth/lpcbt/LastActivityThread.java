/*
 * Calls lastActivityDatas() on the owner's control from a new thread.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

final class LastActivityThread extends Thread {
	
	private AM3SProtocol owner;
	
	LastActivityThread(AM3SProtocol owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.control.lastActivityDatas();
	}
	
}
