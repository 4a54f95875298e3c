/*
 * Passes the sender's assembled query buffer to queryInformation on its own thread, reading buffer
 * when run executes.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

/**
 * 把查询到的信息交给回调
 */
final class QueryInfoThread extends Thread {
	private CommandSender sender;

	/**
	 * @param cmdSender
	 */
	QueryInfoThread(CommandSender cmdSender) {
		this.sender = cmdSender;
	}

	@Override
	public final void run() {
		this.sender.callback.queryInformation(this.sender.buffer);
	}
}
