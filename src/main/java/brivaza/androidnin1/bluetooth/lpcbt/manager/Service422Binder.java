/*
 * Binder that exposes an LPCBT422Service through ServiceBridge; setActivity stores the given
 * activity and initialize only gives the service a fresh AccessoryInfo.
 */
package brivaza.androidnin1.bluetooth.lpcbt.manager;

import android.app.Activity;
import android.os.Binder;

/**
 * 调用服务入口
 */
public final class Service422Binder extends Binder implements ServiceBridge {
    private LPCBT422Service service;

    public Service422Binder(LPCBT422Service service) {
        this.service = service;
    }

    @Override
    public final void setActivity(Activity activity) {
        service.activity = activity;
    }

    @Override
    public final void initialize() {
        service.accessoryInfo = new AccessoryInfo();
    }

    @Override
    public final LPCBTService getService() {
        return service;
    }
}
