/*
 * Tests PacketSender's framing both ways and the AM3 control's reading of a user-info reply.
 * Recorder, bandFrame and device() are also used by AM3SProtocolTest: Recorder is an LPCBTService
 * that only keeps what sendData writes, and bandFrame builds band-side frames with the checksum
 * the parser checks.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import brivaza.androidnin1.bluetooth.lpcbt.manager.AccessoryInfo;
import brivaza.androidnin1.bluetooth.lpcbt.manager.LPCBTService;
import brivaza.androidnin1.bluetooth.lpcbt.manager.PacketSender;

/** PacketSender's framing, and what the controls hand their observers for a band reply. */
@RunWith(RobolectricTestRunner.class)
public class FramingTest {

	/** Keeps every frame written to the band. */
	static class Recorder implements LPCBTService {
		final List<byte[]> frames = new ArrayList<byte[]>();
		public void scanLpcbtDevice() {}
		public void cancelScanTimer() {}
		public void scan(boolean isStartScan) {}
		public Context getContext() { return null; }
		public void connect(BluetoothDevice device, boolean isConnectLastUsed) {}
		/**
		 * Synchronized, so frames written from another thread are added one at a time.
		 */
		public synchronized void sendData(BluetoothDevice device, byte[] data, CommandProtocol callback) { frames.add(data); }
		public void disconnect(BluetoothDevice device) {}
		public AccessoryInfo getiDPS() { return null; }
		public void discoverService() {}
	}

	/** A frame as the band sends it: 0xA0, length, type, sequence, body, checksum of type to body. */
	static byte[] bandFrame(int type, int seq, int... body) {
		// Five bytes beyond the body: 0xA0, length, type, sequence and checksum; the length byte
		// counts type, sequence and body.
		byte[] f = new byte[body.length + 5];
		f[0] = (byte) 0xA0;
		f[1] = (byte) (body.length + 2);
		f[2] = (byte) type;
		f[3] = (byte) seq;
		// Bytes are summed as signed values and only the low eight bits are kept: type 0, sequence
		// 5, body 0xAA 0xB5 gives 0 + 5 - 86 - 75 = -156, stored as 0x64.
		int sum = f[2] + f[3];
		for (int i = 0; i < body.length; i++) {
			f[4 + i] = (byte) body[i];
			sum += f[4 + i];
		}
		f[f.length - 1] = (byte) sum;
		return f;
	}

	static BluetoothDevice device() {
		return BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
	}

	@Test
	public void longCommandIsSplitIntoCountedFramesWithChecksums() {
		Recorder band = new Recorder();
		PacketSender sender = new PacketSender(band, device(), null);
		byte[] cmd = new byte[20];
		for (int i = 0; i < cmd.length; i++)
			cmd[i] = (byte) (0xAA + i);
		sender.sendPacketized(cmd);

		byte[] first = band.frames.get(0), second = band.frames.get(1);
		assertEquals((byte) 0xB0, first[0]);
		// The length byte leaves out the header, itself and the checksum.
		assertEquals(first.length - 3, first[1]);
		assertEquals(0x11, first[2]);
		assertEquals(0x10, second[2]);
		// The second frame's sequence is the first's plus 2.
		assertEquals(first[3] + 2, second[3]);
		for (byte[] f : new byte[][] { first, second }) {
			int sum = 0;
			for (int i = 2; i < f.length - 1; i++)
				sum += f[i];
			// The phone's checksum covers type through the last body byte, like the band's.
			assertEquals((byte) sum, f[f.length - 1]);
		}
		// first: protocol, command, cmd[2..14]; second: protocol, cmd[15..19]
		assertArrayEquals(Arrays.copyOfRange(cmd, 0, 15), Arrays.copyOfRange(first, 4, 19));
		// The second frame repeats the protocol byte cmd[0] before its share of the command.
		assertEquals(cmd[0], second[4]);
		assertArrayEquals(Arrays.copyOfRange(cmd, 15, 20), Arrays.copyOfRange(second, 5, 10));

		sender.sendPacketized(new byte[] { (byte) 0xAA, (byte) 0xA2 });
		// A command that fits in one frame has type 0.
		assertEquals(0, band.frames.get(2)[2]);
	}

	@Test
	public void parseResponseAcceptsAGoodFrameAndRefusesABadChecksum() {
		PacketSender sender = new PacketSender(new Recorder(), device(), null);
		byte[] good = bandFrame(0, 3, 0xAA, 0xA3, 7);
		// parseResponse gives the type followed by the body without its 0xAA protocol byte.
		assertArrayEquals(new byte[] { 0, (byte) 0xA3, 7 }, sender.parseResponse(good));
		good[good.length - 1]++;
		assertNull(sender.parseResponse(good));
	}

	@Test
	public void userInfoReplyReachesTheObserverAsJson() throws Exception {
		final List<Object[]> calls = new ArrayList<Object[]>();
		AM3Control control = new AM3Control(null, new Recorder(), device());
		control.addObserver((BrivazaAM3Observer) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { BrivazaAM3Observer.class }, (p, m, a) -> calls.add(new Object[] { m.getName(), a[0] })));
		// age 30, skipped byte, height 170, gender 1, weight 70.5, unit 0, target 10000
		control.getLcbtCommand().processReceived(bandFrame(0, 1, 0xAA, 0xB6, 30, 0, 170, 1, 70, 5, 0, 0x27, 0x10));

		assertEquals("msgUserinfo_AM3", calls.get(0)[0]);
		// The observer's argument is a JSON string whose userInfo array holds one object.
		JSONObject info = new JSONObject((String) calls.get(0)[1]).getJSONArray("userInfo").getJSONObject(0);
		assertEquals("30", info.getString("age"));
		assertEquals("170", info.getString("height"));
		assertEquals("1", info.getString("gender"));
		// Bytes 70 and 5 give 70.5, and 0x27 0x10 read high byte first give 10000.
		assertEquals("70.5", info.getString("weight"));
		assertEquals("10000", info.getString("target"));
	}
}
