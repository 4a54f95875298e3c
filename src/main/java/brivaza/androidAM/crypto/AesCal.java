package brivaza.androidAM.crypto;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 of single 16-byte blocks, as the band's identification handshake uses it.
 */
public class AesCal {

	/**
	 * Decrypts one 16-byte block with a 16-byte key (AES, ECB, no padding).
	 */
	public static byte[] decrypt(byte[] block, byte[] key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
			return cipher.doFinal(block);
		} catch (GeneralSecurityException e) {
			// Only a key or block of the wrong length gets here.
			throw new IllegalArgumentException(e);
		}
	}
}
