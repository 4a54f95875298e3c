/*
 * Tests LPCBT422Service on a faked Samsung phone at API 17, setting Build's static fields and
 * putting them back afterwards. One test connects through the service while a second band
 * advertises in broadcast mode, and the other probes checkIfBroadcastMode directly on advertising
 * bytes.
 */
package brivaza.androidnin1.bluetooth.lpcbt.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import bandstub.Band;
import brivaza.androidAM.bluetooth.SdkHarness;
import brivaza.androidnin1.bluetooth.lpcbt.AM3Control;

/** The Android 4.2.2 path (a Samsung phone at API 17) from init(), over the Samsung GATT SDK. */
@RunWith(RobolectricTestRunner.class)
public class LPCBT422ServiceTest {
	private final int sdkInt = Build.VERSION.SDK_INT;
	private final String maker = Build.MANUFACTURER;

	@After
	public void restoreBuild() {
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdkInt);
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
	}

	@Test
	public void anActivityBandIsFoundReadIdentifiedAndAnswers() throws Exception {
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 17);
		ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "samsung");
		Band broadcasting = new Band("00:11:22:33:44:21", "Activity tracker", new AM3Control(), 1);
		// A flags record (length 2, type 1) with value 4, which the second test shows counts as
		// broadcast mode, so this band must not be scanned.
		broadcasting.setAdvert(new byte[] { 2, 1, 4 });
		broadcasting.advertise();
		Band band = new Band("00:11:22:33:44:22", "Activity tracker", new AM3Control(), 1);
		band.advertise();

		SdkHarness sdk = new SdkHarness(LPCBT422Service.class);
		AM3Control control = (AM3Control) sdk.connected(band);
		assertEquals(Arrays.asList(band.device), ((LPCBT422Service) sdk.service).scannedDevices);
		// The serial read from the connected band is its address without colons.
		assertEquals("001122334422", LPCBT422Service.getAcceSeri());
		sdk.ready(control, "ann@example.com").stop();
		control.getUserID();
		assertEquals(0, sdk.next("msgUserId_AM3"));
	}

	@Test
	public void broadcastModeIsAFlagsRecordWithTheDiscoverableBitsClear() {
		LPCBT422Service service = new LPCBT422Service();
		assertTrue(service.checkIfBroadcastMode(new byte[] { 2, 1, 4 }));
		assertFalse(service.checkIfBroadcastMode(new byte[] { 2, 1, 6 }));
		// other records and a bare type byte are stepped over; a zero length ends the data
		assertTrue(service.checkIfBroadcastMode(new byte[] { 3, (byte) 0xFF, 7, 7, 1, 1, 2, 1, 0 }));
		// A zero length first ends the data before the flags are reached.
		assertFalse(service.checkIfBroadcastMode(new byte[] { 0, 2, 1, 4 }));
		// Only a record of type 9 is present, so there are no flags.
		assertFalse(service.checkIfBroadcastMode(new byte[] { 3, 9, 'P', 'u' }));
	}
}
