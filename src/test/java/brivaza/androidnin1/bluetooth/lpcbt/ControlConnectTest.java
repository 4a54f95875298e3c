package brivaza.androidnin1.bluetooth.lpcbt;

import static brivaza.androidAM.bluetooth.SdkHarness.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import bandstub.Band;
import brivaza.androidAM.bluetooth.SdkHarness;
import brivaza.androidAM.net.DeviceIdHelper;
import brivaza.androidAM.sync.ActivitySummaryRecord;
import brivaza.androidAM.sync.ActivitySummarySync;
import brivaza.androidAM.sync.LocalDatabase;
import cloudstub.CloudServer;

/** connect(...) on a connected band's control: the user's verification with the cloud, each from its start. */
@RunWith(RobolectricTestRunner.class)
public class ControlConnectTest {

	private static final String ANN = "ann@example.com";
	/** What the control's observer heard: "method argument". */
	private final List<String> heard = Collections.synchronizedList(new ArrayList<String>());
	private CloudServer cloud;
	private SdkHarness sdk;
	private Band band;

	@Before
	public void startCloud() throws Exception {
		cloud = SdkHarness.cloud(ANN);
	}

	@After
	public void stopCloud() {
		cloud.stop();
	}

	// A band (an AM3, or an AM3S) connected and identified; its control, with an observer recording into heard.
	private Control connected(String address, boolean am3s) throws Exception {
		// The AM3S band uses comm 0 and the AM3 band comm 1, each with its own advertised name and
		// a fresh control of its kind.
		band = am3s ? new Band(address, "AM3S tracker", new AM3SControl(), 0) : new Band(address, "Activity tracker", new AM3Control(), 1);
		band.advertise();
		sdk = new SdkHarness();
		Control control = sdk.connected(band);
		Class<?> type = am3s ? BrivazaAM3SObserver.class : BrivazaAM3Observer.class;
		Object recorder = Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type }, (p, m, a) -> heard.add(m.getName() + " " + a[0]));
		if (am3s)
			((AM3SControl) control).addObserver((BrivazaAM3SObserver) recorder);
		else
			((AM3Control) control).addObserver((BrivazaAM3Observer) recorder);
		return control;
	}

	// Whether the band got a command with this opcode (the phone's acknowledgements left out).
	private boolean sent(int op) {
		// The frames are scanned under the list's own lock. A second byte of 3 marks an ack, as in
		// the B0 03 acks of AM3SProtocolTest, and byte 5 holds the command opcode.
		synchronized (band.frames) {
			for (byte[] f : band.frames)
				if (f[1] != 3 && (f[5] & 0xFF) == op)
					return true;
		}
		return false;
	}

	private void hear(String what) throws Exception {
		// Polls for up to 10000 ms until the exact string has been logged.
		until(() -> heard.contains(what), 10000);
	}

	private String token() {
		// Reads the stored access token, or "" when none is stored; comparing it before and after
		// shows whether it was replaced.
		return sdk.activity.getSharedPreferences("brivaza.sdk.author", Context.MODE_PRIVATE).getString("accessToken", "");
	}

	// Ann's consent given earlier, with tokens that are stale at once; the ones issued later last.
	private void staleConsent() throws Exception {
		// With a lifetime of 0 ms the tokens issued during consent are stale at once; later tokens
		// last 3600000 ms, one hour.
		cloud.tokenMillis = 0;
		SdkHarness.consent(sdk.activity, ANN);
		cloud.tokenMillis = 3600000L;
	}

	private AlertDialog dialogAfter(final AlertDialog before) throws Exception {
		// Waits until the latest dialog differs from before; passing null waits for the first
		// dialog.
		until(() -> ShadowAlertDialog.getLatestAlertDialog() != before, 10000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void am3RefusedStaysShutAndAnExpiredTokenPassesAndIsRefreshed() throws Exception {
		AM3Control control = (AM3Control) connected("00:11:22:33:45:01", false);
		// An empty second argument gives status 4, and getUserID afterwards must send neither
		// opcode.
		control.connect(sdk.activity, ANN, "", "secret1");
		hear("msgUserStatus_AM3 4");
		control.getUserID();
		assertFalse(sent(0xA4) || sent(0xA2));

		staleConsent();
		String stale = token();
		control.connect(sdk.activity, ANN, "app1", "secret1");
		hear("msgUserStatus_AM3 2");
		until(() -> sent(0xA4), 5000); // the clock
		control.getUserID();
		until(() -> sent(0xA2), 5000);
		// Passing connect also records this phone's device id with the cloud under Ann.
		assertEquals(new DeviceIdHelper(sdk.activity).getDeviceId(), cloud.deviceOf(ANN));

		// AuthThread stored a fresh token; the next upload goes with it
		until(() -> !stale.equals(token()), 5000);
		ActivitySummaryRecord summary = new ActivitySummaryRecord();
		summary.setIHealthId(ANN);
		LocalDatabase db = new LocalDatabase(sdk.activity);
		db.insert("TB_AM_ActivitySummary", summary);
		db.close();
		// One summary was stored, so exactly one upload means the sync went through with the
		// refreshed token.
		new ActivitySummarySync(sdk.activity, ANN).syncAll();
		assertEquals(1, cloud.uploads(ANN, "ActivitySummary").length());
	}

	@Test
	public void am3sRefusedStaysShutAndAnExpiredTokenPassesAndIsRefreshed() throws Exception {
		AM3SControl control = (AM3SControl) connected("00:11:22:33:45:02", true);
		// Bob has given no consent, which gives status 5.
		control.connect(sdk.activity, "bob@example.com", "app1", "secret1");
		hear("msgUserStatus_AM3s 5");
		control.queryUserID();
		assertFalse(sent(0xA4) || sent(0xA2));

		staleConsent();
		String stale = token();
		control.connect(sdk.activity, ANN, "app1", "secret1");
		hear("msgUserStatus_AM3s 2");
		until(() -> sent(0xA4), 5000);
		control.queryUserID();
		until(() -> sent(0xA2), 5000);
		until(() -> !stale.equals(token()), 5000); // AuthSThread
	}

	@Test
	public void am3ConsentDialogOkOpensTheControlAndTheNextConnectPasses() throws Exception {
		AM3Control control = (AM3Control) connected("00:11:22:33:45:03", false);
		control.connect(sdk.activity, ANN, "app1", "secret1");
		AlertDialog dialog = dialogAfter(null);
		assertEquals("StepPalAuthorization : \nOpenApiActivity:\nReads your activity\n", shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		hear("msgUserStatus_AM3 3");
		until(() -> sent(0xA4), 5000);
		control.getUserID();
		until(() -> sent(0xA2), 5000);

		control.connect(sdk.activity, ANN, "app1", "secret1");
		hear("msgUserStatus_AM3 1");
		// The second connect reports 1 without a new dialog, since the latest dialog is still the
		// first one.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void am3sConsentDialogCancelReports7AndOkOpensTheControl() throws Exception {
		AM3SControl control = (AM3SControl) connected("00:11:22:33:45:04", true);
		control.connect(sdk.activity, ANN, "app1", "secret1");
		AlertDialog dialog = dialogAfter(null);
		// Cancelling reports 7 and leaves the control shut, so no 0xA2 goes out.
		dialog.cancel();
		hear("msgUserStatus_AM3s 7");
		control.queryUserID();
		assertFalse(sent(0xA2));

		control.connect(sdk.activity, ANN, "app1", "secret1");
		dialogAfter(dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// queryUserID is called inside the poll because the OK click takes effect later; it is
		// asked again until 0xA2 appears.
		until(() -> {
			control.queryUserID();
			return sent(0xA2);
		}, 5000);
	}
}
