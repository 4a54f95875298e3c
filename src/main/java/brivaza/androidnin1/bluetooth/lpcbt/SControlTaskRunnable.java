/*
 * Defers verifyUser(key, value) on the AM3s control and skips the call when control.stopped is
 * true at run time.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

final class SControlTaskRunnable implements Runnable {
	
	private AM3SControl control;
	
	private final String key;
	
	private final String value;
	
	SControlTaskRunnable(AM3SControl control, String key, String value) {
		this.control = control;
		this.key = key;
		this.value = value;
	}

	@Override
	public final void run() {
		if(!control.stopped) {
			control.verifyUser(key, value);
		}
	}
	
}
