package brivaza.androidAM.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.robolectric.Robolectric;

import bandstub.BandStub;
import brivaza.androidAM.ObserverComm.Observer_CommMsg;
import brivaza.androidAM.cloud.AppAuthDao;
import brivaza.androidAM.cloud.UserAuthHelper;
import brivaza.androidAM.net.ApiConfig;
import brivaza.androidAM.sync.LocalDatabase;
import brivaza.androidnin1.bluetooth.lpcbt.Control;
import brivaza.androidnin1.bluetooth.lpcbt.manager.LPCBT43Service;
import brivaza.androidnin1.bluetooth.lpcbt.manager.LPCBTService;
import cloudstub.CloudServer;

/**
 * Starts the SDK as an app does (init, an observer on msgSubject), with Android's part played by
 * Robolectric: LPCBT43Service bound as the system would, the main looper run while waiting.
 */
public class SdkHarness {
	public final BTCommManager manager = BTCommManager.getInstance();
	public final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	public final LPCBTService service;
	/** What the observer heard: "connect MAC" or "disconnect MAC". */
	public final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
	/** What the control's observer (set by ready) was told, in order: {method name, argument}. */
	public final List<Object[]> told = Collections.synchronizedList(new ArrayList<Object[]>());

	public SdkHarness() throws Exception {
		this(LPCBT43Service.class);
	}

	/** With the service that ServiceStarter binds on this phone (LPCBT43Service, LPCBT422Service). */
	public SdkHarness(Class<? extends Service> type) throws Exception {
		Service bound = Robolectric.buildService(type).create().get();
		service = (LPCBTService) bound;
		// the manager is one per process: start each run from a clean state
		LPCBTService.mapBluetooth40DeviceConnected.clear();
		manager.isStopScan40Ex = false;
		shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent(activity, type), new ComponentName(activity, type), bound.onBind(null));
		manager.init(activity);
		// init() replaced the scan timer of the run before; once this service is bound it scans with it
		until(() -> manager.lpcbtManager == service, 5000);
		manager.isStopScan40 = false;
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

	/** The cloud stand-in, ApiConfig.BASE_URL pointed at it, knowing the app "app1" and the account. */
	public static CloudServer cloud(String account) throws Exception {
		CloudServer cloud = CloudServer.start();
		ApiConfig.BASE_URL = cloud.url();
		cloud.addApp("app1", "secret1", "StepPal", "OpenApiActivity", "Reads your activity");
		cloud.addAccount(account);
		return cloud;
	}

	/** The account's consent to app1, as the authorisation dialog gives it; the cloud issues tokens. */
	public static void consent(Context context, String account) throws Exception {
		AppAuthDao app = new AppAuthDao(context);
		app.getAppAuth("app1", "secret1");
		UserAuthHelper.checkAuthorization(context, "app1", "secret1", account, "OpenApiActivity", app.getToken());
	}

	/**
	 * Gets a control (AM3 or AM3S) ready as an app does: a cloud stand-in (returned; stop it after),
	 * the account's consent, an observer that records into told, then connect(activity, account,
	 * ...) until the observer hears status 1.
	 */
	public CloudServer ready(Control control, String account) throws Exception {
		CloudServer cloud = cloud(account);
		consent(activity, account);
		for (Method m : control.getClass().getMethods()) {
			if (m.getName().equals("addObserver")) {
				Class<?> type = m.getParameterTypes()[0];
				m.invoke(control, Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type },
						(p, call, a) -> told.add(new Object[] { call.getName(), a[0] })));
			}
		}
		control.getClass().getMethod("connect", Context.class, String.class, String.class, String.class)
				.invoke(control, activity, account, "app1", "secret1");
		assertEquals(1, next("msgUserStatus"));
		return cloud;
	}

	/** The first item of the list under key in an observer's JSON. */
	public static JSONObject first(Object json, String key) throws Exception {
		return new JSONObject((String) json).getJSONArray(key).getJSONObject(0);
	}

	/** Those fields of o, a space between them. */
	public static String fields(JSONObject o, String... names) throws Exception {
		String s = "";
		for (String n : names)
			s += o.getString(n) + " ";
		return s.trim();
	}

	/** How many rows of the table the account has from the band. */
	public int rows(String table, String account, BandStub band) {
		LocalDatabase db = new LocalDatabase(activity);
		Cursor c = db.database.query(table, null, "iHealthID=? AND MechineDeviceID=?",
				new String[] { account, mac(band) }, null, null, null);
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}

	/** Runs the main looper a second, then checks that told holds no call whose name starts so. */
	public void noMore(String name) throws Exception {
		idleFor(1000);
		for (Object[] call : told.toArray(new Object[0][]))
			assertFalse((String) call[0], ((String) call[0]).startsWith(name));
	}

	/** Waits for the observer's next call whose name starts so and takes it out of told: its argument. */
	public Object next(String name) throws Exception {
		Object[][] found = new Object[1][];
		until(() -> {
			synchronized (told) {
				for (Object[] call : told) {
					if (((String) call[0]).startsWith(name)) {
						told.remove(call);
						found[0] = call;
						return true;
					}
				}
			}
			return false;
		}, 10000);
		return found[0][1];
	}
}
