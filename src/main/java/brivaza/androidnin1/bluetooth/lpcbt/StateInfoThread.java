package brivaza.androidnin1.bluetooth.lpcbt;

final class StateInfoThread extends Thread {
	private CommandSender session;
	StateInfoThread(CommandSender session){
		super();
		this.session = session;
	}
	@Override
	public final void run() {
		session.callback.getStateInfo(CommandSender.dropFirstTwo(session.response));
	}
}
