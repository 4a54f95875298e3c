/*
 * Turns handler messages into LPCBT43Service.connect calls; message codes other than 11 and 12 are
 * ignored.
 */
package brivaza.androidnin1.bluetooth.lpcbt.manager;

import android.os.Handler;
import android.os.Message;

/**
 * 连接消息处理
 */
final class ConnectMessageHandler extends Handler {
    private LPCBT43Service service;

    ConnectMessageHandler(LPCBT43Service service) {
        this.service = service;
    }

    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 11:
                service.connect(null, false);
                break;
            case 12:
                // Code 12 reconnects to the device last stored on the service, passing true; code
                // 11 passes no device and false.
                service.connect(service.device, true);
                break;
        }

    }
}
