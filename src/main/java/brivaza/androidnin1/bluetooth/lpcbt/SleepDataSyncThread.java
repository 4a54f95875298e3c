package brivaza.androidnin1.bluetooth.lpcbt;

final class SleepDataSyncThread extends Thread {
	private CommandSender session;
	SleepDataSyncThread(CommandSender session){
		super();
		this.session = session;
	}
	/**
	 * Makes the same callback as SleepDataThread, also on a new thread.
	 */
	@Override
	public final void run() {
		session.callback.lastSleepDatas();
	}
}
