/*
 * Timer task that clears the isStopScan40 flag on the commManager of an LPCBT43Service.
 */
package brivaza.androidnin1.bluetooth.lpcbt.manager;

import java.util.TimerTask;

final class ScanResetTask extends TimerTask {
    private LPCBT43Service service;

    ScanResetTask(LPCBT43Service service) {
        this.service = service;
    }

    @Override
    public final void run() {
        service.commManager.isStopScan40 = false;
    }
}
