/*
 * Drives the Bluetooth manager end to end under Robolectric. Each test puts test bands on the air
 * and builds an SdkHarness, which runs init, binds the service and attaches an observer. It then
 * waits on the main looper for the manager's connected map and the observer's heard list to
 * change. until and idleFor pump the looper between checks, so a wait that never succeeds fails on
 * its timeout rather than hanging. A band that must be found on the first scan is built and
 * advertised before the harness.
 */
package brivaza.androidAM.bluetooth;

import static brivaza.androidAM.bluetooth.SdkHarness.idleFor;
import static brivaza.androidAM.bluetooth.SdkHarness.mac;
import static brivaza.androidAM.bluetooth.SdkHarness.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bandstub.Band;
import bandstub.BandStub;
import brivaza.androidnin1.bluetooth.lpcbt.AM3Control;
import brivaza.androidnin1.bluetooth.lpcbt.AM3SControl;
import brivaza.androidnin1.bluetooth.lpcbt.Control;

/** The Bluetooth 4.3 path from init(): find, connect, identify, and lose a band. */
@RunWith(RobolectricTestRunner.class)
public class BTCommManagerTest {

	@Test
	public void initBindsTheServiceAndTheTimerStartsScanning() throws Exception {
		SdkHarness sdk = new SdkHarness();
		// The timer's scan shows as a callback registered on the shadow LE scanner; 5000 ms bounds
		// the wait for that run.
		until(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty(), 5000);
		assertSame(sdk.service, sdk.manager.lpcbtManager);
	}

	@Test
	public void anAm3IsFoundConnectedReadAndIdentified() throws Exception {
		Band band = new Band("00:11:22:33:44:01", "Activity tracker", new AM3Control(), 1);
		// The band answers a read of the firmware-version characteristic with these bytes, and
		// getAcceFirm later returns the same text.
		band.setInfo(new AM3Control().get_FIRMWARE_VERSION(), "3.0.1".getBytes());
		band.advertise();
		SdkHarness sdk = new SdkHarness();
		// connected waits up to 15 s for the colon-free MAC to appear in the map; the class of the
		// value shows which kind of control was made.
		assertTrue(sdk.connected(band) instanceof AM3Control);
		assertEquals("3.0.1", sdk.service.getiDPS().getAcceFirm());
		// The observer hears the MAC without colons.
		until(() -> sdk.heard.contains("connect 001122334401"), 1000);
	}

	@Test
	public void anAm3sIsFoundConnectedAndIdentified() throws Exception {
		Band band = new Band("00:11:22:33:44:02", "AM3S tracker", new AM3SControl(), 0);
		band.advertise();
		SdkHarness sdk = new SdkHarness();
		assertTrue(sdk.connected(band) instanceof AM3SControl);
		until(() -> sdk.heard.contains("connect 001122334402"), 1000);
	}

	@Test
	public void theScanTimerWaitsForTheServiceToBeBound() throws Exception {
		SdkHarness sdk = new SdkHarness();
		// With service40 null, a ScanTask run must neither scan nor mark the scan as stopped.
		sdk.manager.service40 = null; // as between init() and the bind
		new ScanTask(sdk.manager).run();
		assertFalse(sdk.manager.isStopScan40); // the next run scans
		// The service is put back, so the manager is left as the harness set it.
		sdk.manager.initComm40(sdk.service);
	}

	@Test
	public void theLastBandIsConnectedAgainWhenItsNameIsNotKnown() throws Exception {
		Band band = new Band("00:11:22:33:44:08", "Activity tracker", new AM3Control(), 1);
		band.advertise();
		SdkHarness sdk = new SdkHarness();
		sdk.connected(band);
		band.disconnect();
		until(() -> sdk.heard.contains("disconnect 001122334408"), 5000);
		// With the name cleared, connect cannot go by name, yet the band is still expected to
		// connect again as the last band.
		shadowOf(band.device).setName(null);
		sdk.service.connect(band.device, true);
		// heard then holds connect, disconnect and connect, so the third entry is at index 2.
		until(() -> sdk.heard.size() == 3, 5000);
		assertEquals("connect 001122334408", sdk.heard.get(2));
	}

	@Test
	public void aBandThatGoesLeavesTheMapAndTheObserverHears() throws Exception {
		Band band = new Band("00:11:22:33:44:03", "Activity tracker", new AM3Control(), 1);
		band.advertise();
		SdkHarness sdk = new SdkHarness();
		sdk.connected(band);
		band.disconnect();
		until(() -> sdk.heard.contains("disconnect 001122334403"), 5000);
		// Map keys are the colon-free MAC, the form that mac() returns.
		assertFalse(sdk.manager.getmap40DeviceConnected().containsKey(mac(band)));
	}

	@Test
	public void noBandIsFoundWhileTheScanIsStopped() throws Exception {
		Band band = new Band("00:11:22:33:44:04", "Activity tracker", new AM3Control(), 1);
		SdkHarness sdk = new SdkHarness();
		sdk.manager.stopBluetoothScan();
		// a scan that a timer began just before the stop runs on until it finds a band: end it
		idleFor(300);
		// scan(false) ends the service's own scan; isStopScan40 is then cleared, so only the stop
		// call's other effects keep the band unfound.
		sdk.service.scan(false);
		sdk.manager.isStopScan40 = false;
		band.advertise();
		idleFor(3000);
		// During three seconds of advertising, no frame reached the band and nothing joined the
		// map.
		assertTrue(band.frames.isEmpty() && sdk.manager.getmap40DeviceConnected().isEmpty());
		// After resume the same band is connected, which ties the earlier silence to the stop.
		sdk.manager.resumeBluetoothScan();
		sdk.connected(band);
	}

	@Test
	public void disconnectDeviceDisconnectsEveryBandAndAControlItsOwn() throws Exception {
		Band band = new Band("00:11:22:33:44:05", "Activity tracker", new AM3Control(), 1);
		band.advertise();
		SdkHarness sdk = new SdkHarness();
		sdk.connected(band);
		// disconnectDevice drops every connected band, and the observer hears the drop.
		sdk.manager.disconnectDevice();
		until(() -> sdk.heard.contains("disconnect 001122334405"), 5000);

		// The band is still advertising, so the next scan connects it again and returns a fresh
		// control.
		Control control = sdk.connected(band);
		control.disconnect();
		// By now heard holds connect, disconnect, connect and disconnect, so the control's own
		// disconnect is the fourth entry, at index 3.
		until(() -> sdk.heard.size() == 4, 5000);
		assertEquals("disconnect 001122334405", sdk.heard.get(3));
	}

	@Test
	public void otherDevicesAndBandsThatNeverAnswerAreLeftOut() throws Exception {
		// A name that is not a tracker name gets no connection attempt, so this band receives no
		// frame.
		Band other = new Band("00:11:22:33:44:06", "Heart rate", new AM3Control(), 1);
		other.advertise();
		// This BandStub does receive the phone's identification frames, but it must never reach
		// the map or the observer.
		BandStub silent = new BandStub("00:11:22:33:44:07", "Activity tracker", new AM3Control(), 1);
		silent.advertise();
		SdkHarness sdk = new SdkHarness();
		until(() -> !silent.frames.isEmpty(), 5000); // the identification went out
		// A further 1.5 s allows any late answer to turn into a connection.
		idleFor(1500);
		assertTrue(other.frames.isEmpty());
		assertTrue(sdk.manager.getmap40DeviceConnected().isEmpty() && sdk.heard.isEmpty());
	}
}
