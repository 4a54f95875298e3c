/*
 * Starts and binds the device service on a background thread, choosing the implementation by
 * platform level and maker.
 */
package brivaza.androidAM.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import brivaza.androidnin1.bluetooth.lpcbt.manager.LPCBT422Service;
import brivaza.androidnin1.bluetooth.lpcbt.manager.LPCBT43Service;

final class ServiceStarter extends Thread {

	private BTCommManager manager;

	ServiceStarter(BTCommManager manager){
		this.manager=manager;
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void run() {
		// API 17 uses the 422 service only when the maker string is exactly samsung, matched
		// case-sensitively. API 17 from other makers and any level below 17 bind nothing, so
		// service40 stays null and no scan ever runs.
		if(Build.VERSION.SDK_INT == 17 && Build.MANUFACTURER.equals("samsung")){

			manager.serviceConnection = new Service422Connection(manager);

			manager.activity.startService(new Intent(manager.activity, LPCBT422Service.class));
			Intent	intent =	new Intent(manager.activity,
                    LPCBT422Service.class);
			// startService keeps the service running apart from this binding, and BIND_AUTO_CREATE
			// creates the service if it does not exist yet.
			manager.activity.bindService(intent, manager.serviceConnection,Context.BIND_AUTO_CREATE);
		}else if(Build.VERSION.SDK_INT > 17){
			manager.serviceConnection = new Service43Connection(manager);

			manager.activity.startService(new Intent(manager.activity, LPCBT43Service.class));
			Intent	intent =	new Intent(manager.activity,
                    LPCBT43Service.class);
			manager.activity.bindService(intent, manager.serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

}
