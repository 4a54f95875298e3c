/*
 * Defers verifyUser(key, value) on the AM3 control and drops the call if control.stopped is
 * already set when it runs.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

final class ControlTaskRunnable implements Runnable {
	
	private AM3Control control;
	
	private final String key;
	
	private final String value;
	
	ControlTaskRunnable(AM3Control control, String key, String value) {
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
