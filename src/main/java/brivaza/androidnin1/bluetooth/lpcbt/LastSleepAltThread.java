/*
 * Runs the owner control's lastSleepDatas() on its own thread.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

final class LastSleepAltThread extends Thread {
	
	private AM3SProtocol owner;
	
	LastSleepAltThread(AM3SProtocol owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.control.lastSleepDatas();
	}

}
