/*
 * Timer task that starts an LPCBT43Service scan unless scanStopped is set.
 */
package brivaza.androidnin1.bluetooth.lpcbt.manager;

import java.util.TimerTask;

/**
 * 蓝牙搜索任务
 */

final class ScanStartTask extends TimerTask {
    private LPCBT43Service service;

    ScanStartTask(LPCBT43Service service) {
        this.service = service;
    }

    @Override
    public final void run() {
        try {
            if (!service.scanStopped)
                service.scan(true);
        } catch (Exception e) {
            // A failing scan start clears isStopScan40 instead of throwing, which would otherwise
            // end the Timer's thread.
            service.commManager.isStopScan40 = false;
        }

    }
}
