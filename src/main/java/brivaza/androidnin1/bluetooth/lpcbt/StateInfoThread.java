/*
 * Thread whose run passes the sender's response, after dropFirstTwo, to callback.getStateInfo.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

final class StateInfoThread extends Thread {
	private CommandSender sender;
	StateInfoThread(CommandSender sender){
		super();
		this.sender = sender;
	}
	@Override
	public final void run() {
		sender.callback.getStateInfo(CommandSender.dropFirstTwo(sender.response));
	}
}
