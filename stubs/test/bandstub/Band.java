package bandstub;

import com.brivaza.lpcbt.LPCBTDevice;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the band's side of the protocol, on BandStub's transport. It puts the phone's
 * frames (B0 len count seq AA op data chk) back together, acknowledges each one, and answers each
 * command in frames PacketSender parses (A0 len type seq AA op data chk). The identification: the
 * phone sends FA and a random key R; the band answers FB with 48 bytes B1 B2 B3, made so that the
 * phone's decryption (K = AES(rw(B1), key 0), P = AES(rw(B3), K)) gives back rw(R), and takes the
 * FC answer when it is R (FD), or refuses it (FE).
 */
public class Band extends BandStub {
	private static final int AA = 0xAA;
	private final SecureRandom random = new SecureRandom();
	private byte[] message;
	private int seq;
	private byte[] challenge;

	public Band(String address, String name, LPCBTDevice uuids, int comm) {
		super(address, name, uuids, comm);
	}

	@Override
	protected void onFrame(byte[] f) {
		super.onFrame(f);
		if ((f[0] & 0xFF) != 0xB0 || f[1] == 3)
			return; // the phone's acknowledgements
		int count = f[2] & 0xFF, k = count & 0xF;
		byte[] chunk = Arrays.copyOfRange(f, 4, f.length - 1);
		message = (count >> 4) == k ? chunk : concat(message, Arrays.copyOfRange(chunk, 1, chunk.length));
		// the phone keeps a lone frame under its sequence, a frame of several under sequence + 2
		seq = (f[3] & 0xFF) + (count == 0 ? 1 : 3);
		send(frame(0xA0 + k, new byte[] { (byte) AA }));
		if (k == 0)
			onCommand(message[1] & 0xFF, Arrays.copyOfRange(message, 2, message.length));
	}

	/** One command the phone sent: its opcode and data. */
	protected void onCommand(int op, byte[] data) {
		if (op == 0xFA) {
			challenge = data;
			byte[] key = new byte[16], second = new byte[16];
			random.nextBytes(key);
			random.nextBytes(second);
			reply(0xFB, concat(concat(rw(aes(key, new byte[16])), second), rw(aes(rw(challenge), key))));
		} else if (op == 0xFC) {
			reply(Arrays.equals(data, challenge) ? 0xFD : 0xFE, new byte[0]);
		}
	}

	/** Answers op and data: one frame of type 0, or frames n<<4|k carrying 13, then 14 bytes. */
	protected void reply(int op, byte[] data) {
		byte[] body = concat(new byte[] { (byte) AA, (byte) op }, data);
		if (body.length <= 15) {
			send(frame(0, body));
			return;
		}
		int n = data.length / 14; // frames after the first: 13 bytes in it, 14 in each other
		send(frame(n << 4 | n, Arrays.copyOfRange(body, 0, 15)));
		for (int k = n - 1, at = 15; k >= 0; k--, at += 14) {
			byte[] rest = Arrays.copyOfRange(body, at, Math.min(at + 14, body.length));
			send(frame(n << 4 | k, concat(new byte[] { (byte) AA }, rest)));
		}
	}

	private byte[] frame(int type, byte[] body) {
		byte[] f = new byte[body.length + 5];
		f[0] = (byte) 0xA0;
		f[1] = (byte) (body.length + 2);
		f[2] = (byte) type;
		f[3] = (byte) seq++;
		int sum = f[2] + f[3];
		for (int i = 0; i < body.length; i++) {
			f[4 + i] = body[i];
			sum += body[i];
		}
		f[f.length - 1] = (byte) sum;
		return f;
	}

	static byte[] concat(byte[] a, byte[] b) {
		byte[] r = Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	// the bytes of each 4-byte word reversed
	private static byte[] rw(byte[] b) {
		byte[] r = new byte[16];
		for (int i = 0; i < 16; i++)
			r[i] = b[(i & ~3) + 3 - (i & 3)];
		return r;
	}

	private static byte[] aes(byte[] block, byte[] key) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			return cipher.doFinal(block);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
