package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import bandstub.Band;
import brivaza.androidAM.bluetooth.BTCommManager;
import brivaza.androidAM.net.ApiConfig;
import brivaza.androidnin1.bluetooth.lpcbt.AM3Control;
import brivaza.androidnin1.bluetooth.lpcbt.manager.LPCBT43Service;
import cloudstub.CloudServer;

/**
 * Plays Android's part for the example under Robolectric: switches a band stand-in and the cloud
 * stand-in on (the app and its account registered there), binds LPCBT43Service as the system
 * would, starts ExampleActivity, runs the main looper for a while and presses OK on the
 * authorisation dialog when it shows. Started by the README's example command, not by its test
 * command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleLauncher {

	@Test
	public void run() throws Exception {
		CloudServer cloud = CloudServer.start();
		ApiConfig.BASE_URL = cloud.url();
		cloud.addApp(ExampleActivity.CLIENT_ID, ExampleActivity.CLIENT_SECRET, "Example", "OpenApiActivity", "Reads your activity");
		cloud.addAccount(ExampleActivity.ACCOUNT);
		Band band = new Band("00:11:22:33:44:55", "Activity band", new AM3Control(), 1);
		band.advertise();
		Application app = RuntimeEnvironment.getApplication();
		LPCBT43Service service = Robolectric.buildService(LPCBT43Service.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, LPCBT43Service.class),
				new ComponentName(app, LPCBT43Service.class), service.onBind(null));
		ActivityController<ExampleActivity> activity = Robolectric.buildActivity(ExampleActivity.class).create();
		// Android connects the bound service right after onCreate; the SDK's first scan, 2 s after
		// init, needs it, and the rest of Robolectric's start-up can take longer than that
		while (BTCommManager.getInstance().lpcbtManager == null) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		activity.start().resume().visible();
		AlertDialog dialog = null;
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (dialog == null && (dialog = ShadowAlertDialog.getLatestAlertDialog()) != null) {
				System.out.println("dialog: " + shadowOf(dialog).getMessage());
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			}
			Thread.sleep(20);
		}
		cloud.stop();
	}
}
