package brivaza.androidnin1.bluetooth.lpcbt;

/**
 * Calls readyUpdate on the sender's control on a separate thread so the caller does not block.
 */
final class UserInfoFetcher extends Thread {

	private CommandSender sender;

	UserInfoFetcher(CommandSender sender) {
		this.sender = sender;
	}

	@Override
	public final void run() {
		sender.callback.readyUpdate();
	}

}
