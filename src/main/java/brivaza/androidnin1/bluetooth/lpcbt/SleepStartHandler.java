/*
 * A one-shot thread that calls startSleepDatas on the sender's callback.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

final class SleepStartHandler extends Thread {
	private CommandSender sender;

	SleepStartHandler(CommandSender sender) {
		super();
		this.sender = sender;
	}

	public final void run() {
		sender.callback.startSleepDatas();
	}
}
