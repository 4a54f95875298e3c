/*
 * Tests how an AM3S control reads band replies: frames built with FramingTest.bandFrame go
 * straight into the control's command protocol, which acks them through a Recorder and reports to
 * an observer. The observer is a dynamic proxy that logs each call as its method name and first
 * argument into calls. The last test splits a 48-byte identification challenge over four frames
 * and checks that the phone's reply carries the plaintext of the third block.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** AM3SProtocol's reading of band replies (frames as in FramingTest). */
@RunWith(RobolectricTestRunner.class)
public class AM3SProtocolTest {

	final FramingTest.Recorder band = new FramingTest.Recorder();
	final List<String> calls = new ArrayList<String>();
	final AM3SControl control = new AM3SControl(null, band, FramingTest.device());
	{
		// An instance initializer, so each test's fresh instance registers the proxy again and
		// starts with empty calls and band.frames.
		control.addObserver((BrivazaAM3SObserver) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { BrivazaAM3SObserver.class }, (p, m, a) -> calls.add(m.getName() + " " + a[0])));
	}

	@Test
	public void replyIsAckedAndHandedToTheControl() {
		control.getLcbtCommand().processReceived(FramingTest.bandFrame(0, 5, 0xAA, 0xB5));
		assertEquals(Arrays.asList("msgMode_AM3s true"), calls);
		byte[] ack = band.frames.get(0);
		// The ack is header 0xB0, length 3, 0xA0, the band's sequence plus one (5 gives 6), then
		// 0xAA; the checksum after these five bytes is not compared.
		assertArrayEquals(new byte[] { (byte) 0xB0, 3, (byte) 0xA0, 6, (byte) 0xAA }, Arrays.copyOf(ack, 5));
	}

	@Test
	public void frameWithBadChecksumIsIgnored() {
		byte[] frame = FramingTest.bandFrame(0, 5, 0xAA, 0xB5);
		// Raising the last byte breaks the checksum, so neither an observer call nor an ack may
		// follow.
		frame[frame.length - 1]++;
		control.getLcbtCommand().processReceived(frame);
		assertTrue(calls.isEmpty());
		assertTrue(band.frames.isEmpty());
	}

	/**
	 * A single AES-ECB pass without padding, so block must be a whole number of 16-byte blocks.
	 */
	static byte[] encrypt(byte[] block, byte[] key) throws Exception {
		Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
		return c.doFinal(block);
	}

	@Test
	public void identificationAnswersWithTheDecryptedThirdBlock() throws Exception {
		byte[] key = new byte[16], answer = new byte[16];
		for (int i = 0; i < 16; i++) {
			key[i] = (byte) (3 * i + 1);
			answer[i] = (byte) (200 - i);
		}
		// block 1: the session key under the zero key; block 3: the answer under the session key
		byte[] challenge = new byte[48];
		System.arraycopy(CommandProtocol.reverseWordBytes(encrypt(key, new byte[16])), 0, challenge, 0, 16);
		byte[] third = CommandProtocol.reverseWordBytes(encrypt(CommandProtocol.reverseWordBytes(answer), key));
		System.arraycopy(third, 0, challenge, 32, 16);

		// Each row is frame type, start and end index in challenge: slices of 13, 14, 14 and 7
		// bytes cover all 48, with the types counting down from 0x33.
		int[][] frames = { { 0x33, 0, 13 }, { 0x32, 13, 27 }, { 0x31, 27, 41 }, { 0x30, 41, 48 } };
		for (int[] f : frames) {
			int[] body = new int[f[2] - f[1] + (f[0] == 0x33 ? 2 : 1)];
			body[0] = 0xAA;
			if (f[0] == 0x33)
				body[1] = 0xFB;
			for (int i = f[1]; i < f[2]; i++)
				body[body.length - f[2] + i] = challenge[i];
			control.getLcbtCommand().processReceived(FramingTest.bandFrame(f[0], 1, body));
		}

		// four acks (A3..A0), then FC and the answer in two frames
		int n = band.frames.size();
		assertEquals(6, n);
		assertEquals((byte) 0xA3, band.frames.get(0)[2]);
		byte[] first = band.frames.get(n - 2), second = band.frames.get(n - 1);
		// Byte 5 follows header, length, type, sequence and the 0xAA protocol byte.
		assertEquals((byte) 0xFC, first[5]);
		byte[] sent = new byte[16];
		System.arraycopy(first, 6, sent, 0, 13);
		// The answer's last three bytes follow the second frame's protocol byte at index 4.
		System.arraycopy(second, 5, sent, 13, 3);
		assertArrayEquals(answer, sent);
	}
}
