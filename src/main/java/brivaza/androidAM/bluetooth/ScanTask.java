package brivaza.androidAM.bluetooth;

import java.util.TimerTask;

final class ScanTask extends TimerTask {

	private BTCommManager manager;

	ScanTask(BTCommManager manager){
		this.manager=manager;
	}

	@Override
	public final void run() {
		if (manager.service40 != null && manager.isStopScan40 == false && manager.isStopScan40Ex==false) {
            // The flag is set before scanning, so this task starts at most one scan until
            // isStopScan40 is reset. Until the service is bound there is nothing to scan with.
            manager.isStopScan40 = true;
            manager.service40.scanLpcbtDevice();
        }
	}

}
