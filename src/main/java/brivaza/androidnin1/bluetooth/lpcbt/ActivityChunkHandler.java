/*
 * A one-shot thread that calls lastActivityDatas on the sender's callback, off the caller's
 * thread.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

final class ActivityChunkHandler extends Thread {
	private CommandSender sender;

	ActivityChunkHandler(CommandSender sender) {
		super();
		this.sender = sender;
	}

	public final void run() {
		sender.callback.lastActivityDatas();
	}
}
