/*
 * Thread whose run does nothing; the owner argument is ignored.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

final class IdleThread extends Thread {

	IdleThread(AM3SProtocol owner) {
	}

	@Override
	public final void run() {
		/* do nothing */
	}

}
