package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bandstub.Band;
import brivaza.androidnin1.bluetooth.lpcbt.AM3Control;
import brivaza.androidnin1.bluetooth.lpcbt.manager.LPCBT43Service;

/**
 * Plays Android's part for the example under Robolectric: switches a band stand-in on, binds
 * LPCBT43Service as the system would, starts ExampleActivity and runs the main looper for a while.
 * Started by the README's example command, not by its test command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

	@Test
	public void run() throws Exception {
		Band band = new Band("00:11:22:33:44:55", "Activity band", new AM3Control(), 1);
		band.advertise();
		Application app = RuntimeEnvironment.getApplication();
		LPCBT43Service service = Robolectric.buildService(LPCBT43Service.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, LPCBT43Service.class),
				new ComponentName(app, LPCBT43Service.class), service.onBind(null));
		Robolectric.buildActivity(ExampleActivity.class).setup();
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
