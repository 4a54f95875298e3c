/*
 * Invokes the owner control's lastActivityDatas() on a separate thread.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

final class LastActivityAltThread extends Thread {
	
	private AM3SProtocol owner;
	
	LastActivityAltThread(AM3SProtocol owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.control.lastActivityDatas();
	}

}
