/*
 * Calls the owner control's readyUpdate() on a separate thread.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

final class ReadyUpdateThread extends Thread {
	
	private AM3SProtocol owner;
	
	ReadyUpdateThread(AM3SProtocol owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.control.readyUpdate();
	}
	
}
