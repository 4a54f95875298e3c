/*
 * Thread that, once started, calls lastSleepDatas on the given sender's callback.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

final class SleepDataSyncThread extends Thread {
	private CommandSender sender;
	SleepDataSyncThread(CommandSender sender){
		super();
		this.sender = sender;
	}
	@Override
	public final void run() {
		sender.callback.lastSleepDatas();
	}
}
