package bandstub;

import com.brivaza.lpcbt.LPCBTDevice;

import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the band's side of the protocol, on BandStub's transport. It puts the phone's
 * frames (B0 len count seq AA op data chk) back together, acknowledges each one, and answers each
 * command in frames PacketSender parses (A0 len type seq AA op data chk). The identification: the
 * phone sends FA and a random key R; the band answers FB with 48 bytes B1 B2 B3, made so that the
 * phone's decryption (K = AES(rw(B1), key 0), P = AES(rw(B3), K)) gives back rw(R), and takes the
 * FC answer when it is R (FD), or refuses it (FE).
 * The other commands are answered from what the band keeps (what was set is what is read back)
 * and from what a test loads into it; a history goes out as the AM3 protocol hands it over (see
 * history). The AM3S's own commands are answered too (B8: the random code it shows, B9/BA: the hour
 * mode, BB: the stage report a test loads); an AM3S (a name with "AM3S") gives the weight back
 * fraction first.
 * The firmware upgrade (F0 commands): D0 is answered with the band's version bytes first (28
 * bytes: frames 22 21 20), D1 with [D1 0] and then [D2], asking for the information; when that
 * came the band asks chunk 0 ([D3 index, low byte first]) and, as each asked chunk comes, the next
 * one, until it has chunkCount (what a test loads); then it sends the end [D5]. D5 and D6 from the
 * phone are only kept in frames.
 */
public class Band extends BandStub {
	private static final int AA = 0xAA;
	private final SecureRandom random = new SecureRandom();
	private byte[] message;
	private int seq;
	private byte[] challenge;
	/** What a test loads: the band's state, battery (percent), and today's steps and calories. */
	public int state, battery = 80, steps, calories;
	/** What a reset answers: 1 done (the user's settings are gone), else it failed. */
	public int resetAnswer = 1;
	/** The code an AM3S shows (six digits, null before the phone sent one), its hour mode. */
	public String code;
	public int hourMode;
	/** The stage report an AM3S hands over: what a test loads, 17-byte entries one after another. */
	public byte[] stages = new byte[0];
	/** The upgrade: the band's two version bytes, and how many chunks it asks for. */
	public byte[] version = { 1, 0 };
	public int chunkCount;
	/** What the upgrade brought: the information, each chunk by index (its tag bytes in front). */
	public byte[] info;
	public final Map<Integer, byte[]> chunks = new ConcurrentHashMap<Integer, byte[]>();
	/** Set when the band had every chunk and sent the end. */
	public volatile boolean upgraded;
	private int asked = -1;
	private final boolean am3s;
	private byte[] userId = new byte[4], userInfo = new byte[9], reminder = new byte[3];
	private final TreeMap<Integer, byte[]> alarms = new TreeMap<Integer, byte[]>();
	private final List<byte[]> days = new ArrayList<byte[]>(), nights = new ArrayList<byte[]>();
	// the parts of a history exchange still to go, one for each request of the phone
	private final LinkedList<byte[]> history = new LinkedList<byte[]>();

	public Band(String address, String name, LPCBTDevice uuids, int comm) {
		super(address, name, uuids, comm);
		am3s = name.contains("AM3S");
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

	/** A day of activity in DataHelper's layout: yy mm dd step length, then 6 bytes a stretch. */
	public void addDay(byte[] day) {
		days.add(day);
	}

	/** A night in DataHelper's layout: yy mm dd hh mi, then one level a 5-minute slot. */
	public void addNight(byte[] night) {
		nights.add(night);
	}

	/** One command the phone sent: its opcode and data. */
	protected void onCommand(int op, byte[] data) {
		byte[] none = new byte[0];
		switch (op) {
		case 0xFA:
			challenge = data;
			byte[] key = new byte[16], second = new byte[16];
			random.nextBytes(key);
			random.nextBytes(second);
			reply(0xFB, concat(concat(rw(aes(key, new byte[16])), second), rw(aes(rw(challenge), key))));
			break;
		case 0xFC:
			reply(Arrays.equals(data, challenge) ? 0xFD : 0xFE, none);
			break;
		case 0xA1: // reset
			if (resetAnswer == 1) {
				userId = new byte[4];
				alarms.clear();
			}
			reply(op, new byte[] { (byte) resetAnswer });
			break;
		case 0xA2: // user id, 4 bytes high first
			reply(op, userId);
			break;
		case 0xA3:
			userId = data;
			reply(op, none);
			break;
		case 0xA4: // the clock: acked with the date and time
			reply(op, Arrays.copyOf(data, 6));
			break;
		case 0xA5: // user info: age stride height gender kg kg/10 unit goal(2), then step targets
			userInfo = Arrays.copyOf(data, 9);
			reply(op, none);
			break;
		case 0xB7: // the BMR
			reply(op, none);
			break;
		case 0xB6: // as set; the AM3S gives the weight's fraction before its kilograms
			byte[] asSet = userInfo.clone();
			if (am3s) {
				asSet[4] = userInfo[5];
				asSet[5] = userInfo[4];
			}
			reply(op, asSet);
			break;
		case 0xA8: // alarm: id hh mi repeat week on
			alarms.put(data[0] & 0xFF, data);
			reply(op, none);
			break;
		case 0xA6: // number of alarms, their ids
			byte[] ids = new byte[alarms.size() + 1];
			ids[0] = (byte) alarms.size();
			int i = 1;
			for (int id : alarms.keySet())
				ids[i++] = (byte) id;
			reply(op, ids);
			break;
		case 0xA7:
			reply(op, alarms.get(data[0] & 0xFF));
			break;
		case 0xA9:
			alarms.remove(data[0] & 0xFF);
			reply(op, none);
			break;
		case 0xAA: // reminder: hh mi on
			reminder = data;
			reply(op, none);
			break;
		case 0xB3:
			reply(op, reminder);
			break;
		case 0xB4: // state, battery in tens
			reply(op, new byte[] { (byte) state, (byte) (battery / 10) });
			break;
		case 0xB5: // fly mode: the band's state becomes the mode
			state = data[0];
			reply(op, none);
			break;
		case 0xBF:
			reply(op, new byte[] { (byte) (steps >> 8), (byte) steps, (byte) (calories >> 8), (byte) calories });
			break;
		case 0xB8: // the random code, one digit a byte
			code = "";
			for (byte d : data)
				code += d;
			reply(op, none);
			break;
		case 0xB9:
			reply(op, new byte[] { (byte) hourMode });
			break;
		case 0xBA:
			hourMode = data[0];
			reply(op, none);
			break;
		case 0xBB:
			reply(op, stages);
			break;
		case 0xAC:
			history(days, 4, 0xAB, 0xAD, 0xAE);
			break;
		case 0xB0:
			history(nights, 5, 0xAF, 0xB1, 0xB2);
			break;
		case 0xAB: // the phone asks for the next part
		case 0xAF:
			if (!history.isEmpty()) {
				byte[] part = history.remove();
				reply(part[0] & 0xFF, Arrays.copyOfRange(part, 1, part.length));
			}
			break;
		case 0xD0:
			reply(op, Arrays.copyOf(version, 28));
			break;
		case 0xD1:
			reply(op, new byte[1]);
			reply(0xD2, none);
			break;
		case 0xD2:
			info = data;
			ask(0);
			break;
		case 0xD3: // index, tag bytes, chunk; the phone resends it until its next chunk
			int at = (data[0] & 0xFF) | (data[1] & 0xFF) << 8;
			chunks.put(at, Arrays.copyOfRange(data, 2, data.length));
			if (at != asked)
				break;
			if (at + 1 < chunkCount) {
				ask(at + 1);
			} else {
				asked = -1;
				upgraded = true;
				reply(0xD5, none);
			}
			break;
		}
	}

	/** Asks the phone for the firmware chunk of that index. */
	public void ask(int index) {
		asked = index;
		reply(0xD3, new byte[] { (byte) index, (byte) (index >> 8) });
	}

	/**
	 * Starts handing over records (days or nights): for each, a header [head, its first dated
	 * bytes, 4 bytes: the length of the rest], then the rest in blocks [block, up to 96 bytes] of
	 * several frames; at the end [end]. The first part goes now, each next one when asked.
	 */
	private void history(List<byte[]> records, int dated, int head, int block, int end) {
		history.clear();
		for (byte[] r : records) {
			history.add(concat(concat(new byte[] { (byte) head }, Arrays.copyOf(r, dated)),
					ByteBuffer.allocate(4).putInt(r.length - dated).array()));
			for (int at = dated; at < r.length; at += 96)
				history.add(concat(new byte[] { (byte) block }, Arrays.copyOfRange(r, at, Math.min(at + 96, r.length))));
		}
		history.add(new byte[] { (byte) end });
		records.clear(); // handed over: the band keeps them no longer
		onCommand(head, null); // as when asked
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
