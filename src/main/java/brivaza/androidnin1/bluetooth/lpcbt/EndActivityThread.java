/*
 * Calls the owner control's endActivityDatas() on a separate thread.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

final class EndActivityThread extends Thread {
	
	private AM3SProtocol owner;
	
	EndActivityThread(AM3SProtocol owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.control.endActivityDatas();
	}
	
}
