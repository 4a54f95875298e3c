package brivaza.androidnin1.bluetooth.lpcbt;

import static brivaza.androidAM.bluetooth.SdkHarness.idleFor;
import static brivaza.androidAM.bluetooth.SdkHarness.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bandstub.Band;
import brivaza.androidAM.bluetooth.SdkHarness;
import brivaza.androidAM.model.Firmware;
import cloudstub.CloudServer;

/** The firmware upgrade of an AM3 and an AM3S, from the app's calls to what the band stand-in holds. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {

	private static final byte[] TAGS = { (byte) 0xE1, 0x07 };
	// one frame, two, a 30-byte packet (15 bytes after the first frame), four
	private static final int[] SIZES = { 5, 16, 24, 40 };
	private Band band;
	private SdkHarness sdk;
	private CloudServer cloud;
	private final List<byte[]> chunks = new ArrayList<byte[]>();

	@After
	public void stopCloud() {
		if (cloud != null)
			cloud.stop();
	}

	// a connected control of that kind, handed the firmware: n chunks, each with its index first
	private Control connect(Control kind, String name, int comm, int n) throws Exception {
		band = new Band("00:11:22:33:77:0" + comm, name, kind, comm);
		band.advertise();
		sdk = new SdkHarness();
		Control control = sdk.connected(band);
		for (int i = 0; i < n; i++) {
			byte[] c = new byte[SIZES[i % 4]];
			for (int j = 0; j < c.length; j++)
				c[j] = (byte) (7 * j + 1);
			c[0] = (byte) i;
			c[1] = (byte) (i >> 8);
			chunks.add(c);
		}
		control.setData(new Firmware(TAGS), chunks);
		return control;
	}

	private void assertChunk(int index) {
		byte[] c = chunks.get(index);
		byte[] tagged = Arrays.copyOf(TAGS, c.length + 2);
		System.arraycopy(c, 0, tagged, 2, c.length);
		assertArrayEquals(tagged, band.chunks.get(index));
	}

	private void upgrades(Control control) throws Exception {
		cloud = sdk.ready(control, "ann@example.com");
		List<Byte> info = new ArrayList<Byte>();
		for (int i = 0; i < 20; i++)
			info.add((byte) (3 * i));
		control.setInformation(info);
		band.version = new byte[] { 4, 2 };
		band.chunkCount = 4;
		control.queryInformation();
		until(() -> band.upgraded, 10000);
		// the band's version bytes take the place of the first two
		byte[] expected = new byte[20];
		for (int i = 0; i < 20; i++)
			expected[i] = info.get(i);
		expected[0] = 4;
		expected[1] = 2;
		assertArrayEquals(expected, band.info);
		assertEquals(4, band.chunks.size());
		for (int i = 0; i < 4; i++)
			assertChunk(i);
	}

	@Test
	public void am3UpgradesFromQueryInformationToTheEnd() throws Exception {
		upgrades(connect(new AM3Control(), "Activity tracker", 1, 4));
	}

	@Test
	public void am3sUpgradesFromQueryInformationToTheEnd() throws Exception {
		upgrades(connect(new AM3SControl(), "AM3S tracker", 0, 4));
	}

	// index 300 comes low byte first; asked again at once it is not sent again; D5, D6 go out
	private void indexRules(Control control) throws Exception {
		band.ask(300);
		until(() -> band.chunks.containsKey(300), 5000);
		assertChunk(300);
		band.ask(300);
		idleFor(300);
		// the phone resends a chunk's frames as they were; a new send has a new sequence
		Set<String> sends = new HashSet<String>();
		for (byte[] f : band.frames.toArray(new byte[0][]))
			if (f[1] != 3 && f[5] == (byte) 0xD3)
				sends.add(Arrays.toString(f));
		assertEquals(1, sends.size());
		control.upDateReturn();
		control.stopUpdate();
		until(() -> sent(0xD5) && sent(0xD6), 5000);
	}

	private boolean sent(int op) {
		for (byte[] f : band.frames.toArray(new byte[0][]))
			if (f[1] != 3 && f[4] == (byte) 0xF0 && f[5] == (byte) op)
				return true;
		return false;
	}

	@Test
	public void am3ChunkIndexRules() throws Exception {
		indexRules(connect(new AM3Control(), "Activity tracker", 1, 301));
	}

	@Test
	public void am3sChunkIndexRules() throws Exception {
		indexRules(connect(new AM3SControl(), "AM3S tracker", 0, 301));
	}
}
