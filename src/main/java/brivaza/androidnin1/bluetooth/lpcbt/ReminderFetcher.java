/*
 * A one-shot thread that passes the sender's response, through CommandSender.dropFirstTwo, to the
 * callback's upReturn.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

final class ReminderFetcher extends Thread {
	private CommandSender sender;

	ReminderFetcher(CommandSender sender) {
		super();
		this.sender = sender;
	}

	public final void run() {
		sender.callback.upReturn(CommandSender.dropFirstTwo(sender.response));
	}
}
