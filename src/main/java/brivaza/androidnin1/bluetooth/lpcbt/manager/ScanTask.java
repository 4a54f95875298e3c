/*
 * Runs on the timer thread for LPCBT422Service. It scans for scanDuration milliseconds, then posts
 * message 11 unless the scan was cancelled, then stops the scan.
 */
package brivaza.androidnin1.bluetooth.lpcbt.manager;

import java.util.TimerTask;

final class ScanTask extends TimerTask {
	private LPCBT422Service service;

	ScanTask(LPCBT422Service service) {
		this.service = service;
	}

	@Override
	public final void run() {

		try {

			service.scan(true);
			Thread.sleep(service.scanDuration);

			if (!service.scanCancelled) {
				
				service.handler.sendEmptyMessage(11);
			}

			// stop scanning
			service.scan(false);
		} catch (Exception ex) {

			// An interruption or other failure skips the connect message and clears isStopScan40.
			service.commManager.isStopScan40 = false;
		}

	}

}
