package brivaza.androidnin1.bluetooth.lpcbt.manager;

import java.util.TimerTask;

/**
 * 蓝牙搜索任务
 */

final class ScanTask2 extends TimerTask {
    private LPCBT43Service service;

    ScanTask2(LPCBT43Service service) {
        this.service = service;
    }

    @Override
    public final void run() {
        try {
            // An exception escaping a TimerTask would kill the Timer thread. Here it only clears
            // the scan flag.
            if (!service.scanStopped)
                service.scan(true);
        } catch (Exception e) {
            service.commManager.isStopScan40 = false;
        }

    }
}
