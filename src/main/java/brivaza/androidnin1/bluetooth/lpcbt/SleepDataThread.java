package brivaza.androidnin1.bluetooth.lpcbt;

final class SleepDataThread extends Thread {
	private CommandSender sender;
	SleepDataThread(CommandSender sender){
		super();
		this.sender = sender;
	}
	/**
	 * Runs lastSleepDatas on this new thread; sender must be non-null.
	 */
	@Override
	public final void run() {
		sender.callback.lastSleepDatas();
	}
}
