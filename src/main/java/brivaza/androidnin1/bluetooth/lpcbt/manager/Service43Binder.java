/*
 * Binder that exposes an LPCBT43Service through ServiceBridge and builds its LPCBT instance on
 * initialize.
 */
package brivaza.androidnin1.bluetooth.lpcbt.manager;

import android.app.Activity;
import android.os.Binder;

import com.brivaza.lpcbt.LPCBT;

/**
 * 调用服务入口
 */

public final class Service43Binder extends Binder implements ServiceBridge {
    private LPCBT43Service service;

    public Service43Binder(LPCBT43Service service) {
        this.service = service;
    }

    @Override
    public final void setActivity(Activity activity) {
        service.activity = activity;
    }

    @Override
    public final void initialize() {
        // LPCBT is built from service.activity, so setActivity must run before initialize.
        service.lpcbt = new LPCBT(service.activity);
        // Registers the service with the instance's notifier, then resets accessory info and the
        // scanned-device list.
        service.lpcbt.lpcbtNotify.attach(service.lpcbt, service);
        service.accessoryInfo = new AccessoryInfo();
        service.scannedDevices.clear();
    }

    @Override
    public final LPCBTService getService() {
        return service;
    }
}
