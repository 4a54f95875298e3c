/*
 * Checks AesCal.decrypt against the published AES-128 vector, with the block and key given as hex.
 */
package brivaza.androidAM.crypto;

import static org.junit.Assert.assertArrayEquals;

import java.math.BigInteger;

import org.junit.Test;

/** AesCal against FIPS-197 appendix C.1 (AES-128). */
public class AesCalTest {

	static byte[] hex(String s) {
		// The leading 01 keeps leading zero bytes; toByteArray gives 17 bytes, of which the last
		// 16 are kept.
		byte[] b = new BigInteger("01" + s, 16).toByteArray();
		byte[] r = new byte[16];
		System.arraycopy(b, b.length - 16, r, 0, 16);
		return r;
	}

	@Test
	public void decryptsThePublishedVector() {
		assertArrayEquals(hex("00112233445566778899aabbccddeeff"),
				AesCal.decrypt(hex("69c4e0d86a7b0430d8cdb78070b4c55a"), hex("000102030405060708090a0b0c0d0e0f")));
	}
}
