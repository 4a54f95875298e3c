/*
 * Runs the owner control's endSleepDatas() on its own thread.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

final class EndSleepThread extends Thread {
	
	private AM3SProtocol owner;
	
	EndSleepThread(AM3SProtocol owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.control.endSleepDatas();
	}
	
}
