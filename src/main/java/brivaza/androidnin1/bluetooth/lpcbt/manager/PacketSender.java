/*
 * Frames outgoing commands for one device and parses its replies. A frame is header, length,
 * packet-count byte, sequence byte, payload, and a one-byte sum of everything from the
 * packet-count byte up to that checksum. Payloads over 15 bytes are split into chunks that each
 * repeat the first byte. sendPacketized keeps its frames in pendingFrames for a one-shot 500 ms
 * AckTimeoutTask, while sendWithRetry keeps them in sentFrames for a ResendTask that repeats every
 * 500 ms. parseResponse removes acknowledged entries, adopts the device's sequence number and
 * records 3-byte acks in ackedBits, which resendPending consults.
 */
package brivaza.androidnin1.bluetooth.lpcbt.manager;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import brivaza.androidnin1.bluetooth.lpcbt.CommandProtocol;

/**
 * 数据包发送处理
 */
public final class PacketSender {
    /**
     * Header byte of every outgoing frame.
     */
    private static byte header = -80;

    /**
     * sequence wraps 255 to 0. ackedBits is a bitmask of acknowledged frames, and savedAckedBits
     * saves it while resendPending walks the frames.
     */
    private int sequence = 1, ackedBits = 0, savedAckedBits = 0;
    /**
     * Frames of the last sendWithRetry in send order; the list index is what resendPending matches
     * against the ack bits.
     */
    private List sentFrames = new ArrayList();
    /**
     * Top of the ack window: frame 0 is matched by 512 (bit 9), frame 1 by 256 (bit 8), and so on.
     */
    private int windowSize = 512;
    /**
     * Starts equal to sequence in sendWithRetry and advances by two per chunk alongside it,
     * supplying those frames' sequence byte.
     */
    private int secondarySequence = 0;
    private Timer resendTimer;
    private TimerTask resendTask;
    /**
     * Set by sendCommand and cleared by every parseResponse call; while set, the next send first
     * skips one sequence number.
     */
    private boolean awaitingAck = false;
    private Timer ackTimer;
    private TimerTask ackTask;
    private BluetoothDevice device;
    private CommandProtocol protocol;
    private LPCBTService service;

    /**
     * Frames awaiting ack, keyed by a sequence value masked to 0..255; the timer thread reads it
     * too.
     */
    Map pendingFrames;

    public PacketSender(LPCBTService service, BluetoothDevice device, CommandProtocol protocol) {
        this.service = service;
        this.device = device;
        this.protocol = protocol;
        pendingFrames = Collections.synchronizedMap(new LinkedHashMap());
    }

    public final void sendPacketized(byte[] data) {
        if (data.length <= 15) {
            //若指令长度不大于15字节，则直接发送
            sendSingle(data);
        } else {
            //若指令长度大于15字节，则需将指令分包，逐个发送
            cancelTimers();
            // A new transfer drops the unacknowledged frames of the previous one along with its
            // pending timeout.
            pendingFrames.clear();
            //分包
            List packets = null;
            int packetSize = 0;
            byte[] currentPacket = null;
            byte packetCount = 0;
            byte messageLength = 0;
            if (awaitingAck) {
                incrementSequence();
            }
            packets = splitPackets(data);
            // With three chunks packetSize is 2, so the frames carry 0x22, 0x21 and 0x20 in turn.
            packetSize = packets.size() - 1;
            //高4位为总包数减一，低4位为剩余包序号
            packetCount = (byte) ((byte) (packetSize << 4) + (byte) packetSize);
            Iterator iterator = packets.iterator();

            //逐包发送
            while (iterator.hasNext()) {
                byte[] packetData = (byte[]) iterator.next();
                messageLength = (byte) (packetData.length + 2);
                // The frame is the chunk plus 5 bytes (header, length, count, sequence, checksum);
                // the length byte counts the chunk plus 2.
                currentPacket = new byte[messageLength + 3];
                currentPacket[0] = header;
                currentPacket[1] = messageLength;
                currentPacket[2] = packetCount;
                currentPacket[3] = (byte) sequence;

                for (int i = 0; i < packetData.length; ++i) {
                    currentPacket[i + 4] = packetData[i];
                }

                currentPacket[currentPacket.length - 1] = checksum(currentPacket);
                sendFrame(currentPacket);
                --packetCount;
                // Each chunk advances sequence by two and is stored under the advanced value: a
                // frame sent with 5 is keyed 7.
                incrementSequence();
                incrementSequence();
                //记录包信息
                pendingFrames.put(sequence & 255, currentPacket);
            }
            //启动超时任务，若未收到ACK则重发
            startTimers();
        }
    }

    public final void sendWithRetry(byte[] data) {
        if (data.length <= 15) {
            sendSingle(data);
        } else {
            // Cancels the previous repeating resend before the window is rebuilt.
            if (resendTask != null) {
                resendTask.cancel();
                resendTimer.cancel();
            }

            sentFrames.clear();
            // Ack bits are reset only here, so they always refer to the current sentFrames list.
            ackedBits = 0;
            savedAckedBits = 0;
            List packets;
            int packetSize = 0;
            byte[] currentPacket = null;
            byte packetCount = 0;
            byte messageLength = 0;
            if (awaitingAck) {
                incrementSequence();
            }

            packets = splitPackets(data);
            packetSize = packets.size() - 1;
            packetCount = (byte) ((byte) (packetSize << 4) + (byte) packetSize);
            // Both counters advance by two per chunk with the same wrap, so they stay equal
            // through the loop.
            secondarySequence = sequence;

            for (int i = 0; i < packets.size(); ++i) {
                byte[] packetData = (byte[]) packets.get(i);
                messageLength = (byte) (packetData.length + 2);
                currentPacket = new byte[messageLength + 3];
                currentPacket[0] = header;
                currentPacket[1] = messageLength;
                currentPacket[2] = packetCount;
                currentPacket[3] = (byte) secondarySequence;

                for (int j = 0; j < packetData.length; ++j) {
                    currentPacket[j + 4] = packetData[j];
                }

                currentPacket[currentPacket.length - 1] = checksum(currentPacket);
                sendFrame(currentPacket);
                sentFrames.add(currentPacket);
                --packetCount;
                incrementSequence();
                incrementSequence();
                incrementSecondarySequence();
                incrementSecondarySequence();
            }

            resendTimer = new Timer();
            resendTask = new ResendTask(this);
            //启动重发任务
            resendTimer.schedule(resendTask, 500L, 500L);
        }
    }

    /**
     * Sends a payload of up to 15 bytes as one frame with packet-count byte 0, keyed by its own
     * sequence value, then starts the 500 ms ack timeout.
     */
    private void sendSingle(byte[] data) {
        cancelTimers();
        pendingFrames.clear();
        if (awaitingAck) {
            incrementSequence();
        }

        byte messageLength = (byte) (data.length + 2);
        byte[] packet = new byte[messageLength + 3];
        packet[0] = header;
        packet[1] = messageLength;
        packet[2] = 0;
        packet[3] = (byte) sequence;

        for (int i = 0; i < data.length; ++i) {
            packet[i + 4] = data[i];
        }

        packet[packet.length - 1] = checksum(packet);
        service.sendData(device, packet, protocol);
        pendingFrames.put(sequence & 255, packet);
        incrementSequence();
        startTimers();
    }

    /**
     * Frame i is resent when the remaining ackedBits is below 512 >> i, and that shift is then
     * subtracted. With ackedBits 0, every frame is resent. ackedBits is restored at the end.
     */
    public final void resendPending() {
        savedAckedBits = ackedBits;
        for (int i = 0; i < sentFrames.size(); ++i) {
            // Example: ackedBits 768 (bits 9 and 8) skips frames 0 and 1 and resends from frame 2
            // on; ackedBits 512 skips only frame 0.
            int shift = windowSize >> i;
            if (ackedBits < shift) {
                sendFrame((byte[]) sentFrames.get(i));
            }

            ackedBits -= shift;
        }

        ackedBits = savedAckedBits;
    }

    /**
     * Every chunk starts with data[0]; the first also keeps data[1] and takes the 13 bytes from
     * data[2], middle chunks take 14 bytes each and the last takes the rest. Example: 20 bytes
     * give a 15-byte chunk holding data[2..14] and a 6-byte chunk holding data[15..19].
     */
    private List splitPackets(byte[] data) {
        ArrayList packets = new ArrayList();
        byte protocol = data[0];
        byte command = data[1];
        int messageLength = data.length - 2;
        int frameNumber = messageLength / 14; // frames after the first: 14 bytes each, the last the rest
        int startPosition = 2;

        for (int i = 0; i <= frameNumber; ++i) {
            if (i == 0) {
                packets.add(buildFirstChunk(protocol, command, startPosition, startPosition + 12, data));
                startPosition += 13;
            } else if (startPosition + 14 < data.length) {
                packets.add(buildChunk(protocol, startPosition, startPosition + 12, data));
                startPosition += 14;
            } else {
                // messageLength is data.length - 2, so this last chunk runs from startPosition to
                // the final byte of data.
                packets.add(buildChunk(protocol, startPosition, messageLength, data));
            }
        }

        return packets;
    }

    private static byte[] buildFirstChunk(byte protocol, byte command, int startIndex, int endIndex, byte[] data) {
        // Holds endIndex - startIndex + 1 data bytes after protocol and command, so (2, 14) copies
        // 13 bytes.
        byte[] chunk = new byte[endIndex - startIndex + 3];
        chunk[0] = protocol;
        chunk[1] = command;

        for (int i = 2; i < chunk.length; ++i) {
            chunk[i] = data[startIndex + i - 2];
        }

        return chunk;
    }

    private static byte[] buildChunk(byte protocol, int startIndex, int endIndex, byte[] data) {
        // Holds endIndex - startIndex + 2 data bytes after the protocol byte, so (s, s + 12)
        // copies 14 bytes.
        byte[] chunk = new byte[endIndex - startIndex + 3];
        chunk[0] = protocol;

        for (int i = 1; i < chunk.length; ++i) {
            chunk[i] = data[startIndex + i - 1];
        }

        return chunk;
    }

    final void sendFrame(byte[] packet) {
        // Null or empty entries are skipped, so the timer tasks can pass whatever is stored.
        if (packet != null && packet.length > 0) {
            service.sendData(device, packet, protocol);
        }
    }

    /**
     * Sums from the packet-count byte up to but not including the last byte, where the result
     * goes; the byte cast wraps overflow, so 0x90 plus 0x80 gives 0x10.
     */
    private static byte checksum(byte[] packet) {
        int checksum = 0;

        for (int i = 2; i < packet.length - 1; ++i) {
            checksum += packet[i];
        }

        return (byte) checksum;
    }

    /**
     * Wraps 255 to 0; a negative value adopted in parseResponse just counts up, and the (byte)
     * casts still yield the matching wire byte.
     */
    private void incrementSequence() {
        if (sequence == 255) {
            sequence = 0;
        } else {
            ++sequence;
        }

    }

    private void incrementSecondarySequence() {
        if (secondarySequence == 255) {
            secondarySequence = 0;
        } else {
            ++secondarySequence;
        }

    }

    /**
     * Returns the command byte followed by message[5..len-2], or null. A valid reply starts with
     * 0xA0, is 6 to 20 bytes long, has message[1] equal to len - 3 and ends with the byte sum of
     * message[2..len-2]; message[4] is not copied.
     */
    public final byte[] parseResponse(byte[] message) {
        int len = 0;
        // Every reply clears awaitingAck, including one rejected below.
        awaitingAck = false;
        int messageLength;
        byte sum = 0;
        int k = 0;
        if (message[0] != -96) {
            return null;
        } else {
            messageLength = message[1];
            len = message.length;
            if (len >= 6 && len <= 20) {
                byte sequenceByte = message[3];
                int frameKey = 0;
                // Removes the entry keyed one below the reply's sequence byte, with 0 mapping to
                // 255: a reply carrying 8 removes key 7, the frame sent with 5.
                if (sequenceByte == 0) {
                    frameKey = 255;
                } else {
                    frameKey = (sequenceByte & 255) - 1;
                }

                //解析设备响应后从缓存中移除已经发送成功的包
                pendingFrames.remove(frameKey);
                // Sequence and the pending map are updated before the length and checksum checks,
                // so rejected replies still change them; message[3] is signed, so sequence may
                // become negative.
                sequence = sequenceByte;
                if (messageLength != len - 3) {
                    return null;
                } else {
                    byte command = message[2];
                    // A 3-byte ack sets bit (command & 15) in ackedBits.
                    if (messageLength == 3) {
                        int shift = command & 15;
                        // A command byte 0x19 has low nibble 9 and adds 512, the value that marks
                        // frame 0 in resendPending.
                        ackedBits += 1 << shift;
                    }

                    for (int index = 2; index < len - 2 + 1; ++index) {
                        sum = (byte) (sum + message[index]);
                    }

                    if ((sum & 255) != (message[len - 2 + 1] & 255)) {
                        return null;
                    } else {
                        // Payload length is len - 5, so a 6-byte reply yields just the command
                        // byte.
                        byte[] payload = new byte[len - 3 - 4 + 2];
                        payload[0] = command;

                        for (k = 1; k < payload.length; ++k) {
                            payload[k] = message[k + 4];
                        }

                        incrementSequence();
                        return payload;
                    }
                }
            } else {
                return null;
            }
        }
    }

    /**
     * Builds a 6-byte frame with length 3, key, sequence, value and their byte sum; it is neither
     * stored nor timed, and it makes the next send skip a sequence number.
     */
    public final void sendCommand(int key, byte value) {
        awaitingAck = true;
        byte[] data = new byte[6];
        data[0] = header;
        data[1] = 3;
        data[2] = (byte) key;
        data[3] = (byte) sequence;
        data[4] = value;
        data[5] = (byte) (data[2] + data[3] + data[4]);
        service.sendData(device, data, protocol);
        incrementSequence();
    }

    private void startTimers() {
        // A new Timer is created for each send; cancelTimers cancels both the task and the Timer,
        // which ends the old timer's thread.
        ackTimer = new Timer();
        ackTask = new AckTimeoutTask(this);
        ackTimer.schedule(ackTask, 500L);
    }

    private void cancelTimers() {
        if (ackTask != null) {
            ackTask.cancel();
            ackTimer.cancel();
        }

    }
}
