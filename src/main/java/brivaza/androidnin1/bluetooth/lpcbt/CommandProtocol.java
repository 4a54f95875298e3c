/*
 * Builds the byte commands sent to the device and gives subclasses byte helpers for decoding
 * replies in processReceived. Each builder here writes the 0xf0 prefix, then a one-byte opcode,
 * then any payload, chunk index or tag bytes. generateRandomKey fills a 16-byte key with
 * non-negative values where possible and returns a word-reversed copy. The static converters write
 * integers most significant byte first.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

import java.security.SecureRandom;
import java.util.List;

import brivaza.androidAM.model.Firmware;

public abstract class CommandProtocol {

    /**
     * Holds the most recent key in generation order; callers receive a separate reordered array.
     */
    private byte[] randomKey = new byte[16];

    protected byte[] firstBlock = new byte[16];

    protected byte[] keyBuffer = new byte[16];

    protected byte[] secondBlock = new byte[16];

    protected byte[] thirdBlock = new byte[16];

    protected byte[] answerBuffer = new byte[16];

    /**
     * Written as byte 0 of every request built by the methods below.
     */
    private byte commandPrefix = (byte)0xf0;

    public final byte[] generateRandomKey() {
        SecureRandom random = new SecureRandom();
        random.nextBytes(randomKey);
        for (int i = 0; i < 16; i++) {
            // Negating maps -5 to 5, but -128 has no positive byte, so 0 - (-128) = 128 casts back
            // to -128.
            if (randomKey[i] < 0) {
                randomKey[i] = (byte) (0 - randomKey[i]);
            }
        }
        return reverseWordBytes(randomKey);
    }

    // Reverses the byte order inside each 4-byte word.
    protected static byte[] reverseWordBytes(byte[] source) {
        // Needs at least 16 source bytes, and bytes past 15 are ignored; example: 00 01 02 03
        // becomes 03 02 01 00.
        byte[] result = new byte[16];
        result[0] = source[3];
        result[1] = source[2];
        result[2] = source[1];
        result[3] = source[0];
        result[4] = source[7];
        result[5] = source[6];
        result[6] = source[5];
        result[7] = source[4];
        result[8] = source[11];
        result[9] = source[10];
        result[10] = source[9];
        result[11] = source[8];
        result[12] = source[15];
        result[13] = source[14];
        result[14] = source[13];
        result[15] = source[12];
        return result;
    }

    /**
     * Example: {f0, d1, 7, 8} gives {7, 8}; length 2 gives an empty array, and length 0 or 1
     * throws NegativeArraySizeException.
     */
    protected static byte[] dropFirstTwo(byte[] source) {
        byte[] tmp = new byte[source.length - 2];
        int len = tmp.length;
        for (int i = 0; i < len; i++) {
            tmp[i] = source[i + 2];
        }
        return tmp;
    }

    /**
     * An empty source throws NegativeArraySizeException because the new length is -1.
     */
    protected static byte[] dropFirstByte(byte[] source) {
        byte[] tmp = new byte[source.length - 1];
        for (int i = 0; i < tmp.length; i++) {
            tmp[i] = source[i + 1];
        }
        return tmp;
    }

    public abstract void processReceived(byte[] receivedData);

    public byte[] buildStatusRequest() {
        byte[] result = new byte[2];
        result[0] = commandPrefix;
        result[1] = (byte) 0xd0;
        return result;
    }

    public byte[] buildInfoRequest() {
        byte[] result = new byte[2];
        result[0] = commandPrefix;
        result[1] = (byte) 0xd1;
        return result;
    }

    public byte[] buildPayloadPacket(byte[] payload) {
        int alen = payload.length;
        // Example: a 3-byte payload gives f0 d2 p0 p1 p2; a null payload throws before any
        // allocation.
        byte[] result = new byte[2 + alen];
        result[0] = commandPrefix;
        result[1] = (byte) 0xd2;
        for (int i = 0; i < alen; i++) {
            result[i + 2] = payload[i];
        }
        return result;
    }

    public byte[] buildChunkPacket(Firmware transferData, List<byte[]> chunks, int index) {
        byte[] chunkData = chunks.get(index);
        byte[] chunkTags = transferData.getTags();
        // Layout: prefix, opcode, two index bytes, two tag bytes, then the chunk; index must exist
        // in chunks and tags needs two bytes.
        byte[] result = new byte[6 + chunkData.length];
        result[0] = commandPrefix;
        result[1] = (byte) 0xd3;
        // Low byte first and only 16 bits kept: index 300 (0x012C) writes 2C then 01.
        result[2] = (byte) index;
        result[3] = (byte) (index >> 8);
        result[4] = chunkTags[0];
        result[5] = chunkTags[1];
        int nlen = chunkData.length;
        for (int i = 0; i < nlen; i++) {
            result[6 + i] = chunkData[i];
        }
        return result;
    }

    public byte[] buildEndRequest() {
        byte[] result = new byte[2];
        result[0] = commandPrefix;
        result[1] = (byte) 0xd5;
        return result;
    }

    public byte[] buildStartRequest() {
        // Only the first two bytes are set; the remaining four stay zero.
        byte[] result = new byte[6];
        result[0] = commandPrefix;
        result[1] = (byte) 0xd6;
        return result;
    }

    /**
     * Convert one integer to 4 bytes array
     *
     * @return 4 bytes array
     */

    public static byte[] intToBytes4(int integer) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            // Subtraction binds tighter than >>, so the shifts are 24, 16, 8 and 0; 0x01020304
            // becomes 01 02 03 04.
            bytes[i] = (byte) (integer >> 24 - (i << 3));
        }
        return bytes;
    }

    public static byte[] intToBytes2(int integer) {
        byte[] bytes = new byte[2];
        for (int i = 0; i < 2; i++) {
            // Shifts by 8 then 0, keeping the low 16 bits big-endian: 0x12345 becomes 23 45.
            bytes[i] = (byte) (integer >> 8 - (i << 3));
        }
        return bytes;
    }

    /**
     * concat byte arrays
     */

    public static byte[] concatBytes(byte[] byte1, byte[] byte2) {
        // With byte1 null the same byte2 array is returned rather than a copy; a null byte2
        // otherwise throws.
        if (byte1 == null) {
            return byte2;
        }
        int len = byte1.length + byte2.length;
        byte[] result = new byte[len];
        for (int i = 0; i < byte1.length; i++)
            result[i] = byte1[i];
        for (int j = 0; j < byte2.length; j++) {
            result[byte1.length + j] = byte2[j];
        }
        return result;
    }

}
