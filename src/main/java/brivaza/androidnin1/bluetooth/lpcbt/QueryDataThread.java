/*
 * Passes the owner's lastPacket, minus its two leading bytes, to control.queryData; the packet is
 * read at run time.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

final class QueryDataThread extends Thread {
	
	private AM3SProtocol owner;
	
	QueryDataThread(AM3SProtocol owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.control.queryData(AM3SProtocol.dropFirstTwo(owner.lastPacket));
	}
	
}
