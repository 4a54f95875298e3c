/*
 * Delivers the decrypted identification answer to the sender's callback on a separate thread, so
 * processReceived does not wait for it.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

final class DecipherThread extends Thread {
	private CommandSender sender;
	private final byte[] data;

	/**
	 * @param cmdSender
	 * @param data 解密后的数据
	 */
	DecipherThread(CommandSender cmdSender, byte data[]){
		this.sender = cmdSender;
		this.data = data;
	}

	/**
	 * 把解密后的数据交给回调
	 */
	@Override
	public final void run() {
		this.sender.callback.deciphering(this.data);
	}
}
