/*
 * Delivers a fixed authorization check result to the observer's msgUserStatus_AM3 on a new thread,
 * reaching the observer through the request thread's listener, task and control.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

/**
 * Tells the observer the result of the authorization check.
 */
final class AuthorizationResultThread extends Thread {

	private final AuthorizationRequestThread requestThread;

	private final int checkResult;

	AuthorizationResultThread(AuthorizationRequestThread requestThread, int checkResult) {
		this.requestThread = requestThread;
		this.checkResult = checkResult;
	}

	@Override
	public final void run() {
		requestThread.listener.task.control.observer.msgUserStatus_AM3(checkResult);
	}

}
