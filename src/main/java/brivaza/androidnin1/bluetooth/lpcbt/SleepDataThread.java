package brivaza.androidnin1.bluetooth.lpcbt;

final class SleepDataThread extends Thread {
	private CommandSender session;
	SleepDataThread(CommandSender session){
		super();
		this.session = session;
	}
	/**
	 * Runs lastSleepDatas on this new thread; session must be non-null.
	 */
	@Override
	public final void run() {
		session.callback.lastSleepDatas();
	}
}
