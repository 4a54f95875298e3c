/*
 * A one-shot thread that calls endActivityDatas on the sender's callback, off the caller's thread.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

final class ActivityEndHandler extends Thread {
	private CommandSender sender;

	ActivityEndHandler(CommandSender sender) {
		super();
		this.sender = sender;
	}

	public final void run() {
		sender.callback.endActivityDatas();
	}
}
