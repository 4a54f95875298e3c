/*
 * Connection callback for LPCBT43Service that runs identification when asked and, on connection,
 * registers the control and reports state 1.
 */
package brivaza.androidnin1.bluetooth.lpcbt.manager;

import android.bluetooth.BluetoothDevice;

/**
 * 蓝牙设备回调
 */
final class ServiceCallback43 implements ConnectionCallback {
    private LPCBT43Service service;

    ServiceCallback43(LPCBT43Service service) {
        this.service = service;
    }

    @Override
    public final void onNeedIdentify() {
        if (!service.commManager.isStopScan40Ex) {
            service.control.identification();
        }
    }

    @Override
    public final void onConnected(boolean status, BluetoothDevice device) {
        // The status argument is not examined; the control is stored under the colon-free address,
        // then the scan flags are cleared.
        String address = device.getAddress().replace(":", "");
        service.cancelConnectTimer();
        LPCBT43Service.mapBluetooth40DeviceConnected.put(address, service.control);
        service.commManager.lpcbtconnectCall.onStateChanged(device, 1);
        service.commManager.isStopScan40 = false;
        service.scanning = false;
    }
}
