/*
 * Turns messages posted to LPCBT422Service's handler into connect calls on that service, on the
 * thread the handler runs on.
 */
package brivaza.androidnin1.bluetooth.lpcbt.manager;

import android.os.Handler;
import android.os.Message;

final class ConnectHandler extends Handler {
	private LPCBT422Service service;

	ConnectHandler(LPCBT422Service service) {
		this.service = service;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		
		// scan finished: connect to the first scanned device
		case 11: {
			service.connect(null, false);
			return;
		}
		// With a null device and isConnectLastUsed true, the 422 connect only clears
		// commManager.isStopScan40.
		case 12: {
			service.connect(null, true);
			break;
		}

		default:
			break;

		}
	}

}
