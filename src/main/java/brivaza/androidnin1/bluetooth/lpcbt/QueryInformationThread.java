/*
 * Hands the owner's accumulated bytes unchanged to control.queryInformation, reading the field
 * when the thread runs.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

final class QueryInformationThread extends Thread {
	
	private AM3SProtocol owner;
	
	QueryInformationThread(AM3SProtocol owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		owner.control.queryInformation(owner.accumulated);
	}
	
}
