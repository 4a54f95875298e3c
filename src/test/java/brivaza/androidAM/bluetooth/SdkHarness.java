package brivaza.androidAM.bluetooth;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;

import bandstub.BandStub;
import brivaza.androidAM.ObserverComm.Observer_CommMsg;
import brivaza.androidnin1.bluetooth.lpcbt.Control;
import brivaza.androidnin1.bluetooth.lpcbt.manager.LPCBT43Service;
import brivaza.androidnin1.bluetooth.lpcbt.manager.LPCBTService;

/**
 * Starts the SDK as an app does (init, an observer on msgSubject), with Android's part played by
 * Robolectric: LPCBT43Service bound as the system would, the main looper run while waiting.
 */
public class SdkHarness {
	public final BTCommManager manager = BTCommManager.getInstance();
	public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	public final LPCBT43Service service = Robolectric.buildService(LPCBT43Service.class).create().get();
	/** What the observer heard: "connect MAC" or "disconnect MAC". */
	public final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

	public SdkHarness() {
		// the manager is one per process: start each run from a clean state
		LPCBTService.mapBluetooth40DeviceConnected.clear();
		manager.isStopScan40 = false;
		manager.isStopScan40Ex = false;
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(activity, LPCBT43Service.class), new ComponentName(activity, LPCBT43Service.class),
				service.onBind(null));
		manager.init(activity);
		manager.msgSubject.attach(new Observer_CommMsg() {
			public void msgDeviceConnect(String mac) {
				heard.add("connect " + mac);
			}

			public void msgDeviceDisconnect(String mac) {
				heard.add("disconnect " + mac);
			}
		});
	}

	/** Runs the main looper until the condition holds; fails after the time given. */
	public static void until(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Runs the main looper for the time given. */
	public static void idleFor(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		until(() -> System.currentTimeMillis() >= end, millis + 1000);
	}

	public static String mac(BandStub band) {
		return band.device.getAddress().replace(":", "");
	}

	/** Waits for the band to be connected and identified; its control. */
	public Control connected(BandStub band) throws Exception {
		until(() -> manager.getmap40DeviceConnected().containsKey(mac(band)), 15000);
		return (Control) manager.getmap40DeviceConnected().get(mac(band));
	}
}
