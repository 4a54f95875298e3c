/*
 * A one-shot thread that calls lastActivityDatas on the sender's callback, the same step
 * ActivityChunkHandler runs.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

final class ActivityTailHandler extends Thread {
	private CommandSender sender;

	ActivityTailHandler(CommandSender sender) {
		super();
		this.sender = sender;
	}

	public final void run() {
		sender.callback.lastActivityDatas();
	}
}
