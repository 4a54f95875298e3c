/*
 * Sends the owner's lastPacket, minus its first two bytes, to control.getStateInfo; the packet is
 * read when run starts.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

final class GetStateInfoThread extends Thread {
	
	private AM3SProtocol owner;
	
	GetStateInfoThread(AM3SProtocol owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.control.getStateInfo(AM3SProtocol.dropFirstTwo(owner.lastPacket));
	}
	
}
