package brivaza.androidnin1.bluetooth.lpcbt;

/**
 * 活动同步开始通知线程
 */
final class ActivityDataThread2 extends Thread {
	private CommandSender sender;

	ActivityDataThread2(CommandSender sender) {
		this.sender = sender;
	}

	@Override
	public final void run() {
		this.sender.callback.startActivityDatas();
	}
}
