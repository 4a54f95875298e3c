/*
 * Receives the binding result of the service started for API 17 Samsung devices and wires it into
 * the shared manager.
 */
package brivaza.androidAM.bluetooth;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import brivaza.androidnin1.bluetooth.lpcbt.manager.ServiceBridge;

final class Service422Connection implements ServiceConnection {

	private BTCommManager manager;

	Service422Connection(BTCommManager manager){
		this.manager=manager;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// Setting service40 through initComm40 here is what lets ScanTask start scanning, and
		// setActivity runs before initialize.
		manager.lpcbtManager = ((ServiceBridge) binder).getService(); // 初始化服务
		manager.initComm40(manager.lpcbtManager); // 初始化类本地命令接口
		manager.serviceBinder = (ServiceBridge) binder;
		manager.serviceBinder.setActivity(manager.activity);
		manager.serviceBinder.initialize();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only lpcbtManager is cleared; service40 and serviceBinder keep their values.
		manager.lpcbtManager= null;
	}
}
