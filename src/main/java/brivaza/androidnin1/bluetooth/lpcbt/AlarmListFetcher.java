/*
 * A one-shot thread that passes the sender's response, through CommandSender.dropFirstTwo, to the
 * callback's queryData.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

final class AlarmListFetcher extends Thread {
	private CommandSender sender;

	AlarmListFetcher(CommandSender sender) {
		super();
		this.sender = sender;
	}

	public final void run() {
		sender.callback.queryData(CommandSender.dropFirstTwo(sender.response));
	}
}
