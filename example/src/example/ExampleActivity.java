package example;

import android.app.Activity;
import android.os.Bundle;

import brivaza.androidAM.ObserverComm.Observer_CommMsg;
import brivaza.androidAM.bluetooth.BTCommManager;

/**
 * What an app does with the SDK: starts it, listens for bands, and prints what it hears.
 */
public class ExampleActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final BTCommManager manager = BTCommManager.getInstance();
		manager.init(this);
		manager.msgSubject.attach(new Observer_CommMsg() {
			public void msgDeviceConnect(String mac) {
				System.out.println("band connected: " + mac);
			}

			public void msgDeviceDisconnect(String mac) {
				System.out.println("band gone: " + mac);
			}
		});
	}
}
