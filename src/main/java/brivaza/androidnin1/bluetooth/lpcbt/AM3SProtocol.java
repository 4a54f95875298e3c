package brivaza.androidnin1.bluetooth.lpcbt;

import android.bluetooth.BluetoothDevice;

import java.util.Arrays;
import java.util.List;

import brivaza.androidAM.crypto.AesCal;
import brivaza.androidAM.model.Firmware;
import brivaza.androidnin1.bluetooth.lpcbt.manager.LPCBTService;
import brivaza.androidnin1.bluetooth.lpcbt.manager.PacketSender;

/**
 * AM3SControl's commands to the band and the band's replies, in CommandSender's framing
 * (PacketSender) and with CommandSender's opcodes. Commands are AA op data; the upgrade ones
 * (CommandProtocol.build...) F0 op data. A reply, as processReceived sees it, is
 * [frame type, op, data...]; a single frame has type 0. Multi-frame replies: the first frame has
 * type n<<4|n (n = frames - 1, at most 7; 15 for the stage report) and carries op and 13 bytes,
 * the next ones n<<4|k, k counting down to 0, 14 bytes each. The app acks every frame it takes
 * with B0 03 (A0+k) seq AA chk (single frames: A0).
 *
 * op  call                              data sent                 band's reply -> control
 * FA  sendIdentify                      16-byte random key        FB: 4 frames 33,32,31,30 with
 *     48 bytes B1 B2 B3; the app decrypts K = AES(rw(B1), key 0), P = AES(rw(B3), K) and sends
 *     FC rw(P) (rw: bytes reversed in each 4-byte word)
 * FC  sendIdentifyAnswer                16 bytes                  [FD] -> idenOk; [FE]: refused
 * A1  sendFactoryReset                  FF FF FF FF               [A1 r] -> factoryOK(r == 1)
 * A2  sendGetUserId                     -                         [A2 id(4, high first)] ->
 *     getUserId_AM3S
 * A3  sendSetUserId                     id(4, high first)         [A3] -> setUserOK
 * A4  sendClockSetting                  yy mm dd hh mi ss wd 0 0 0 0   [A4 +6 bytes], only acked
 * A5  sendTargetSettings (user info)    age stride height gender kg kg/10 unit goal(2) goal/2(2)
 *     goal/4(2)                                                   [A5], only acked
 * B7  sendSetBmr                        bmr(2)                    [B7] -> setUserInfoOK
 * B6  sendGetUserInfo                   -                         [B6 age stride height gender
 *     kg/10 kg unit goal(2)] -> getUserInfo
 * A6  sendGetAlarmNumber                -                         [A6 n id1 id2 id3] ->
 *     getAlarmNumber
 * A7  sendGetAlarmInfo                  id                        [A7 id hh mi repeat week on] ->
 *     getAlarmInfo
 * A8  sendAlarmConfig                   id hh mi repeat week on   [A8] -> setAlarmOK
 *     (week: bit 7 = week[0] ... bit 1 = week[6]; repeat, on: 1/0)
 * A9  sendDeleteAlarm                   id                        [A9] -> deleteAlarmOK
 * B3  sendGetRemindInfo                 -                         [B3 hh mi on] -> getRemindInfo
 * AA  sendRemindConfig                  hh mi on                  [AA] -> setRemindOK
 * B4  sendGetStateInfo                  -                         [B4 state battery/10] ->
 *     getStateInfo (GetStateInfoThread)
 * B5  sendSetFlyMode                    02                        [B5] -> setFlyModeOK
 * BF  sendGetRealTime                   -                         [BF steps(2) calories(2)] ->
 *     getRealTimeDatas
 * AC  sendStartActivitySync             -                         a day: [AB header +4 bytes
 *     dropped] -> startActivityDatas (AB); blocks [AD ...] (multi-frame) -> lastActivityDatas (AB)
 *     after each; the next day [AB ...] or the end [AE] -> endActivityDatas (AE). Each day's bytes
 *     (header and blocks) -> getActivityDatas.
 * B0  sendStartSleepSync                -                         as AC with AF (night), B1
 *     (blocks), B2 (end): startSleepDatas / lastSleepDatas (AF), endSleepDatas (B2),
 *     getSleepDatas
 * Opcodes of the AM3S alone:
 * B8  setUserId (random code)           six digits, one a byte    [B8] -> sendRandomOK
 * B9  sendGetHourMode                   -                         [B9 mode] -> gethour
 * BA  sendSetHourMode                   mode                      [BA] -> setHourOK
 * BB  sendGetStageReport                -                         [BB entries] (multi-frame,
 *     17-byte entries, [BB] when empty) -> getAM3SStageReportDatas
 * Upgrade (F0): D0 -> [D0 ...] in 3 frames 22,21,20 -> queryInformation(bytes) (two version
 * bytes first); D1 -> [D1 x], only acked; [D2] -> readyUpdate (D2 info); [D3 index(2, low
 * first)] -> queryData -> D3 chunk (sendWithRetry); [D5] acked; D5, D6 from upDateReturn,
 * stopUpdate.
 */
public final class AM3SProtocol extends CommandProtocol {

	private static final byte[] KEY = new byte[16];

	private static final byte HEADER = -86;// AA

	AM3SControl control;

	// The last reply taken, read by GetStateInfoThread and QueryDataThread.
	byte[] lastPacket;

	// A multi-frame reply being put together: identification, upgrade information, stage report.
	byte[] accumulated;

	private PacketSender link;

	private byte[] activityBuffer;

	private byte[] sleepBuffer;

	private boolean syncingActivity, syncingSleep, receiving, collectingInfo, collectingStage;

	private int packetIndex;// frame type expected next, shared by activity, sleep and stage report

	public AM3SProtocol(LPCBTService service, BluetoothDevice device, AM3SControl control) {
		this.link = new PacketSender(service, device, this);
		this.control = control;
	}

	private void send(int opcode, byte... data) {
		byte[] cmd = new byte[2 + data.length];
		cmd[0] = HEADER;
		cmd[1] = (byte) opcode;
		for (int i = 0; i < data.length; i++)
			cmd[2 + i] = data[i];
		link.sendPacketized(cmd);
	}

	public final void sendIdentify() {
		send(0xFA, generateRandomKey());
	}

	public final void sendIdentifyAnswer(byte[] data) {
		send(0xFC, data);
	}

	// The id bytes are filled with FF, as CommandSender does.
	public final void sendFactoryReset(int id) {
		send(0xA1, (byte) -1, (byte) -1, (byte) -1, (byte) -1);
	}

	public final void sendClockSetting(int year, int month, int day, int hour, int minute,
			int second, int weekday) {
		send(0xA4, (byte) year, (byte) month, (byte) day, (byte) hour, (byte) minute,
				(byte) second, (byte) weekday, (byte) 0, (byte) 0, (byte) 0, (byte) 0);
	}

	public final void sendGetUserId() {
		send(0xA2);
	}

	public final void sendSetUserId(int id) {
		send(0xA3, intToBytes4(id));
	}

	// The six digits of the code the band shows.
	public final void setUserId(int[] code) {
		byte[] digits = new byte[code.length];
		for (int i = 0; i < code.length; i++)
			digits[i] = (byte) code[i];
		send(0xB8, digits);
	}

	// The user's body values and goals: weight as whole kilograms and first decimal.
	public final void sendTargetSettings(int age, int stride, int height, int gender, float weight,
			int unit, int goal, int encourageSteps, int alarmSteps) {
		byte[] g = intToBytes2(goal);
		byte[] e = intToBytes2(encourageSteps);
		byte[] a = intToBytes2(alarmSteps);
		send(0xA5, (byte) age, (byte) stride, (byte) height, (byte) gender, (byte) weight,
				(byte) ((int) (weight * 10) % 10), (byte) unit, g[0], g[1], e[0], e[1], a[0], a[1]);
	}

	public final void sendSetBmr(int bmr) {
		send(0xB7, intToBytes2(bmr));
	}

	public final void sendGetUserInfo() {
		send(0xB6);
	}

	public final void sendGetStateInfo() {
		send(0xB4);
	}

	public final void sendSetFlyMode(int mode) {
		send(0xB5, (byte) mode);
	}

	public final void sendGetRealTime() {
		send(0xBF);
	}

	public final void sendStartActivitySync() {
		send(0xAC);
	}

	public final void sendRequestActivityData() {
		send(0xAB);
	}

	public final void sendRequestMoreActivityData() {
		send(0xAB);
	}

	public final void sendEndActivitySync() {
		send(0xAE);
	}

	public final void sendStartSleepSync() {
		send(0xB0);
	}

	public final void sendRequestSleepData() {
		send(0xAF);
	}

	public final void sendRequestMoreSleepData() {
		send(0xAF);
	}

	public final void sendEndSleepSync() {
		send(0xB2);
	}

	public final void sendGetStageReport() {
		send(0xBB);
	}

	public final void sendGetAlarmNumber() {
		send(0xA6);
	}

	public final void sendGetAlarmInfo(int id) {
		send(0xA7, (byte) id);
	}

	// week must hold 7 flags (0/1): week[0] goes into bit 7, week[6] into bit 1.
	public final void sendAlarmConfig(int id, int hour, int minute, boolean repeat, int[] week,
			boolean open) {
		if (week.length != 7)
			return;
		int bits = (week[0] << 7) + (week[1] << 6) + (week[2] << 5) + (week[3] << 4)
				+ (week[4] << 3) + (week[5] << 2) + (week[6] << 1);
		send(0xA8, (byte) id, (byte) hour, (byte) minute, (byte) (repeat ? 1 : 0), (byte) bits,
				(byte) (open ? 1 : 0));
	}

	public final void sendDeleteAlarm(int id) {
		send(0xA9, (byte) id);
	}

	public final void sendGetRemindInfo() {
		send(0xB3);
	}

	public final void sendRemindConfig(int hour, int minute, boolean open) {
		send(0xAA, (byte) hour, (byte) minute, (byte) (open ? 1 : 0));
	}

	public final void sendGetHourMode() {
		send(0xB9);
	}

	public final void sendSetHourMode(int mode) {
		send(0xBA, (byte) mode);
	}

	/************************ 固件发送过来的数据解析处理 ********************/

	// Acks the frame whose type ends in index (A0 + index).
	private void sendAck(int index) {
		link.sendCommand(0xA0 + index, HEADER);
	}

	@Override
	public final void processReceived(byte[] data) {
		byte[] response = link.parseResponse(data);
		if (response == null)
			return;// not a band frame, or a bad length or checksum
		lastPacket = response;
		int len = response.length;
		byte type = response[0];
		int ack = (len == 1) ? 0 : response[1] & 0xFF;

		// <阶段报告的后续包>
		if (collectingStage & (type == packetIndex)) {
			int i = packetIndex & 0xF;
			sendAck(i);
			accumulated = concatBytes(accumulated, dropFirstByte(response));
			packetIndex--;
			if (i == 0) {
				collectingStage = false;
				control.getAM3SStageReportDatas(accumulated);
			}
			return;
		}

		if (!syncingActivity & !syncingSleep & !receiving & !collectingInfo & !collectingStage) {
			if ((ack == 0xA1) & (len == 3)) {
				sendAck(0);
				control.factoryOK(response[2] == 1);
				return;
			}
			if ((ack == 0xA2) & (len == 6)) {
				sendAck(0);
				control.getUserId_AM3S((response[2] & 0xFF) << 24 | (response[3] & 0xFF) << 16
						| (response[4] & 0xFF) << 8 | response[5] & 0xFF);
				return;
			}
			if ((ack == 0xA3) & (len == 2)) {
				sendAck(0);
				control.setUserOK();
				return;
			}
			if (((ack == 0xA4) & (len == 8)) | ((ack == 0xA5) & (len == 2))) {
				sendAck(0);
				return;
			}
			if ((ack == 0xB7) & (len == 2)) {
				sendAck(0);
				control.setUserInfoOK();
				return;
			}
			if (ack == 0xB6) {
				sendAck(0);
				control.getUserInfo(response);
				return;
			}
			if (ack == 0xA6) {
				sendAck(0);
				control.getAlarmNumber(response);
				return;
			}
			if (ack == 0xA7) {
				sendAck(0);
				control.getAlarmInfo(response);
				return;
			}
			if (ack == 0xA8) {
				sendAck(0);
				control.setAlarmOK();
				return;
			}
			if (ack == 0xA9) {
				sendAck(0);
				control.deleteAlarmOK();
				return;
			}
			if (ack == 0xB3) {
				sendAck(0);
				control.getRemindInfo(response);
				return;
			}
			if (ack == 0xAA) {
				sendAck(0);
				control.setRemindOK();
				return;
			}
			if ((ack == 0xB4) & (len == 4)) {
				sendAck(0);
				new GetStateInfoThread(this).start();
				return;
			}
			if ((ack == 0xB5) & (len == 2)) {
				sendAck(0);
				control.setFlyModeOK();
				return;
			}
			if ((ack == 0xBF) & (len == 6)) {
				sendAck(0);
				control.getRealTimeDatas(dropFirstTwo(response));
				return;
			}
			if ((ack == 0xB8) & (len == 2)) {
				sendAck(0);
				control.sendRandomOK();
				return;
			}
			if ((ack == 0xB9) & (len == 3)) {
				sendAck(0);
				control.gethour(response[2] & 0xFF);
				return;
			}
			if ((ack == 0xBA) & (len == 2)) {
				sendAck(0);
				control.setHourOK();
				return;
			}
			// <阶段报告的首包>
			if ((ack == 0xBB) & ((type & 0xF) == (type >> 4 & 0xF))) {
				packetIndex = type;
				sendAck(type & 0xF);
				accumulated = dropFirstTwo(response);
				packetIndex--;
				if ((type & 0xF) == 0)
					control.getAM3SStageReportDatas(accumulated);
				else
					collectingStage = true;
				return;
			}
		}

		// <开始同步活动>: a day's header; its last 4 bytes are dropped
		if (!syncingSleep & (ack == 0xAB) & (type == 0)) {
			sendAck(0);
			syncingActivity = true;
			if ((activityBuffer != null) && (activityBuffer.length != 0))
				control.getActivityDatas(activityBuffer);
			activityBuffer = Arrays.copyOfRange(response, 2, len - 4);
			control.startActivityDatas();
			return;
		}
		// <结束同步活动>
		if ((ack == 0xAE) & (type == 0)) {
			sendAck(0);
			if ((activityBuffer != null) && (activityBuffer.length != 0))
				control.getActivityDatas(activityBuffer);
			activityBuffer = null;
			syncingActivity = false;
			packetIndex = 0;
			new EndActivityThread(this).start();
			return;
		}
		// <活动数据块的首包>
		if (syncingActivity & !syncingSleep & (ack == 0xAD) & ((type & 0xF) == (type >> 4))) {
			packetIndex = type;
			sendAck(type & 0xF);
			activityBuffer = concatBytes(activityBuffer, dropFirstTwo(response));
			packetIndex--;
			if (type == 0)
				new LastActivityThread(this).start();
			return;
		}
		// <活动数据块的后续包>
		if (syncingActivity & (type == packetIndex)) {
			int i = packetIndex & 0xF;
			sendAck(i);
			activityBuffer = concatBytes(activityBuffer, dropFirstByte(response));
			packetIndex--;
			if (i == 0)
				new LastActivityAltThread(this).start();
			return;
		}
		// a frame taken already
		if (syncingActivity & (type > packetIndex))
			return;

		// <开始同步睡眠>: a night's header; its last 4 bytes are dropped
		if (!syncingActivity & (ack == 0xAF) & (type == 0)) {
			sendAck(0);
			syncingSleep = true;
			if ((sleepBuffer != null) && (sleepBuffer.length != 0))
				control.getSleepDatas(sleepBuffer);
			sleepBuffer = Arrays.copyOfRange(response, 2, len - 4);
			new StartSleepThread(this).start();
			return;
		}
		// <结束同步睡眠>
		if (syncingSleep & (ack == 0xB2) & (type == 0)) {
			sendAck(0);
			if ((sleepBuffer != null) && (sleepBuffer.length != 0))
				control.getSleepDatas(sleepBuffer);
			sleepBuffer = null;
			syncingSleep = false;
			packetIndex = 0;
			new EndSleepThread(this).start();
			return;
		}
		// <睡眠数据块的首包>
		if (syncingSleep & !syncingActivity & (ack == 0xB1)) {
			packetIndex = type;
			sendAck(type & 0xF);
			sleepBuffer = concatBytes(sleepBuffer, dropFirstTwo(response));
			packetIndex--;
			if (type == 0)
				new LastSleepThread(this).start();
			return;
		}
		// <睡眠数据块的后续包>
		if (syncingSleep & (type == packetIndex)) {
			int i = packetIndex & 0xF;
			sendAck(i);
			sleepBuffer = concatBytes(sleepBuffer, dropFirstByte(response));
			packetIndex--;
			if (i == 0)
				new LastSleepAltThread(this).start();
			return;
		}
		if (syncingSleep & (type > packetIndex))
			return;

		// <认证数据>: 48 bytes in frames 33, 32, 31, 30
		if (ack == 0xFB)
			receiving = true;
		if (receiving & (type == 0x33)) {
			sendAck(3);
			accumulated = dropFirstTwo(response);
			return;
		}
		if (receiving & ((type == 0x32) | (type == 0x31))) {
			sendAck(type & 0xF);
			accumulated = concatBytes(accumulated, dropFirstByte(response));
			return;
		}
		// <最后一包，拆成三个16字节块并解密>
		if (receiving & (type == 0x30)) {
			sendAck(0);
			accumulated = concatBytes(accumulated, dropFirstByte(response));
			if (accumulated.length == 48)
				for (int i = 0; i < 16; i++) {
					firstBlock[i] = accumulated[i];
					thirdBlock[i] = accumulated[i + 32];
				}
			keyBuffer = AesCal.decrypt(reverseWordBytes(firstBlock), KEY);
			answerBuffer = AesCal.decrypt(reverseWordBytes(thirdBlock), keyBuffer);
			control.deciphering(reverseWordBytes(answerBuffer));
			return;
		}
		if ((ack == 0xFD) & (len == 2)) {
			sendAck(0);
			receiving = false;
			control.idenOk();
			return;
		}
		if ((ack == 0xFE) & (len == 2)) {
			sendAck(0);
			receiving = false;
			return;
		}

		// <查询信息>: frames 22, 21, 20
		if ((ack == 0xD0) & (len == 15) & (type == 0x22)) {
			sendAck(2);
			collectingInfo = true;
			accumulated = dropFirstTwo(response);
			return;
		}
		if (collectingInfo & (len == 15) & (type == 0x21)) {
			sendAck(1);
			accumulated = concatBytes(accumulated, dropFirstByte(response));
			return;
		}
		if (collectingInfo & (type == 0x20)) {
			sendAck(0);
			collectingInfo = false;
			accumulated = concatBytes(accumulated, dropFirstByte(response));
			new QueryInformationThread(this).start();
			return;
		}
		if ((ack == 0xD1) & (len == 3)) {
			sendAck(0);
			return;
		}
		if ((ack == 0xD2) & (len == 2)) {
			sendAck(0);
			new ReadyUpdateThread(this).start();
			return;
		}
		if ((ack == 0xD3) & (len == 4)) {
			sendAck(0);
			new QueryDataThread(this).start();
			return;
		}
		if (ack == 0xD5) {
			sendAck(0);
			new IdleThread(this).start();
		}
	}

	@Override
	public final byte[] buildStatusRequest() {
		byte[] packet = super.buildStatusRequest();
		link.sendPacketized(packet);
		return packet;
	}

	@Override
	public final byte[] buildInfoRequest() {
		byte[] packet = super.buildInfoRequest();
		link.sendPacketized(packet);
		return packet;
	}

	@Override
	public final byte[] buildPayloadPacket(byte[] data) {
		byte[] packet = super.buildPayloadPacket(data);
		link.sendPacketized(packet);
		return packet;
	}

	@Override
	public final byte[] buildChunkPacket(Firmware firmware, List chunks, int index) {
		byte[] packet = super.buildChunkPacket(firmware, chunks, index);
		link.sendWithRetry(packet);
		return packet;
	}

	@Override
	public final byte[] buildEndRequest() {
		byte[] packet = super.buildEndRequest();
		link.sendPacketized(packet);
		return packet;
	}

	@Override
	public final byte[] buildStartRequest() {
		byte[] packet = super.buildStartRequest();
		link.sendPacketized(packet);
		return packet;
	}
}
