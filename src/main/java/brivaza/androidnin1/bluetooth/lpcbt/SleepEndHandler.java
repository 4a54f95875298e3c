/*
 * A one-shot thread that calls endSleepDatas on the sender's callback, off the caller's thread.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

final class SleepEndHandler extends Thread {
	private CommandSender sender;

	SleepEndHandler(CommandSender sender) {
		super();
		this.sender = sender;
	}

	@Override
	public final void run() {
		sender.callback.endSleepDatas();
	}
}
