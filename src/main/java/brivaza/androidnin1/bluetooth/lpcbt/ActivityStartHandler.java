/*
 * Runs the sender's callback startActivityDatas on its own thread, so the caller doesn't wait for
 * it.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

/**
 * 活动同步开始通知线程
 */
final class ActivityStartHandler extends Thread {
	private CommandSender sender;

	ActivityStartHandler(CommandSender sender) {
		this.sender = sender;
	}

	@Override
	public final void run() {
		this.sender.callback.startActivityDatas();
	}
}
