/*
 * Runs the owner control's startSleepDatas() on its own thread.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

final class StartSleepThread extends Thread {
	
	private AM3SProtocol owner;
	
	StartSleepThread(AM3SProtocol owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.control.startSleepDatas();
	}
	
}
