package example;

import android.app.Activity;
import android.os.Bundle;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import brivaza.androidAM.ObserverComm.Observer_CommMsg;
import brivaza.androidAM.bluetooth.BTCommManager;
import brivaza.androidnin1.bluetooth.lpcbt.AM3Control;
import brivaza.androidnin1.bluetooth.lpcbt.AM3SControl;
import brivaza.androidnin1.bluetooth.lpcbt.BrivazaAM3Observer;
import brivaza.androidnin1.bluetooth.lpcbt.BrivazaAM3SObserver;

/**
 * What an app does with the SDK: starts it, listens for bands, verifies its user on each band that
 * connects, and prints what it hears.
 */
public class ExampleActivity extends Activity {

	/** The app's account and its credentials with the cloud. */
	public static final String ACCOUNT = "ann@example.com", CLIENT_ID = "example-app", CLIENT_SECRET = "example-secret";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final BTCommManager manager = BTCommManager.getInstance();
		manager.init(this);
		// prints every answer of a band: the user's status first
		final Object printer = Proxy.newProxyInstance(getClassLoader(),
				new Class[] { BrivazaAM3Observer.class, BrivazaAM3SObserver.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						System.out.println(method.getName() + ": " + args[0]);
						return null;
					}
				});
		manager.msgSubject.attach(new Observer_CommMsg() {
			public void msgDeviceConnect(String mac) {
				System.out.println("band connected: " + mac);
				Object control = manager.getmap40DeviceConnected().get(mac);
				if (control instanceof AM3Control) {
					((AM3Control) control).addObserver((BrivazaAM3Observer) printer);
					((AM3Control) control).connect(ExampleActivity.this, ACCOUNT, CLIENT_ID, CLIENT_SECRET);
				} else if (control instanceof AM3SControl) {
					((AM3SControl) control).addObserver((BrivazaAM3SObserver) printer);
					((AM3SControl) control).connect(ExampleActivity.this, ACCOUNT, CLIENT_ID, CLIENT_SECRET);
				}
			}

			public void msgDeviceDisconnect(String mac) {
				System.out.println("band gone: " + mac);
			}
		});
	}
}
