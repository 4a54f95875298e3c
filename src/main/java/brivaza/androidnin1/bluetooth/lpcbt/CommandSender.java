/*
 * Builds command frames for a Bluetooth wristband and parses the wristband's replies. Each send
 * method fills an array with HEADER, an opcode byte and any arguments, then hands it to the
 * PacketSender link. processReceived parses incoming data through the same link and dispatches on
 * the opcode (ack) and leading type byte, acknowledging each frame and passing results to the
 * AM3Control callback or to helper threads. The flags syncingActivity, syncingSleep, receiving and
 * collectingSchedule decide which branches apply, while packetIndex counts down through
 * multi-packet transfers into activityBuffer, sleepBuffer or buffer. Only the three-argument
 * constructor sets link and callback, which every send and processReceived use.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

import brivaza.androidAM.crypto.AesCal;
import brivaza.androidAM.model.Firmware;
import brivaza.androidnin1.bluetooth.lpcbt.manager.LPCBTService;
import brivaza.androidnin1.bluetooth.lpcbt.manager.PacketSender;

/**
 * 协议命令数据封装及发送调度类， 用户调用的接口类 manager ---> commandSender
 */
public final class CommandSender extends CommandProtocol {

	/**
	 * Package-visible because DecipherThread and QueryInfoThread also deliver results through it.
	 */
	AM3Control callback;

	/**
	 * AES key for the first 16-byte identification block; the plaintext of that block becomes the
	 * key for the later blocks.
	 */
	private static byte[] KEY = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0 };
	/**
	 * Starts every outgoing frame and is also passed with each acknowledgement in sendAck.
	 */
	private static byte HEADER = -86;//命令头为AA

	private PacketSender link;

	/**
	 * Records the type byte of each identification packet received; resetBuffer clears it.
	 */
	private List packetTypes = new ArrayList<>();

	/**
	 * Holds identification or schedule-query payloads being assembled; package-visible so
	 * QueryInfoThread can read the finished data.
	 */
	byte[] buffer;

	/**
	 * Set by a 0xFB reply and cleared by 0xFD or 0xFE; while it is set, the idle-only
	 * request/reply branches do not match.
	 */
	private boolean receiving = false;

	byte[] response;

	/**
	 * Activity payload collected since the last 0xAB start frame; it is delivered and set to null
	 * on the next start or on the 0xAE end frame.
	 */
	private byte[] activityBuffer;

	private byte[] sleepBuffer;

	private boolean syncingActivity = false;// 是否同步活动数据

	private boolean syncingSleep = false;// 是否同步睡眠数据

	/**
	 * Type byte expected on the next data packet; each accepted packet decrements it, and end
	 * frames reset it to 0.
	 */
	private int packetIndex;// 分包序号，活动与睡眠同步共用

	/**
	 * True from the first 0xD0 query packet until the type 0x20 packet that ends it.
	 */
	private boolean collectingSchedule;

	/**
	 * Returns a new array of buffer followed by a and leaves buffer unchanged, so callers must
	 * assign the result; buffer must be non-null, which resetBuffer ensures for the first packet.
	 */
	private byte[] appendBuffer(byte[] a) {
		byte[] b = new byte[buffer.length + a.length];
		for (int i = 0; i < buffer.length; i++)
			b[i] = buffer[i];
		for (int j = 0; j < a.length; j++)
			b[buffer.length + j] = a[j];
		return b;
	}

	/**
	 * Drops the last four bytes, so a 10-byte input gives 6 bytes; an input shorter than four
	 * bytes throws NegativeArraySizeException.
	 */
	private static byte[] trimTrailer(byte[] a) {
		byte[] r = new byte[a.length - 4];
		for (int i = 0; i < r.length; i++)
			r[i] = a[i];
		return r;
	}

	/******************************* 发送数据包的封装 ***********************************/

	// ---------1.发送状态查询包------------OK
	public final void sendIdentify() {
		// The frame is header, opcode 0xFA and then every byte of the generated key.
		byte[] data = super.generateRandomKey();
		byte[] cmd = new byte[2 + data.length];
		cmd[0] = HEADER;
		cmd[1] = -6;//0XFA
		for (int i = 2; i < cmd.length; i++) {
			cmd[i] = data[i - 2];
		}
		link.sendPacketized(cmd);
	}

	// ---------2.发送信息包
	public final void sendIdentifyAnswer(byte[] answer) {
		// The frame is header, opcode 0xFC and the answer bytes copied unchanged.
		byte[] cmd = new byte[2 + answer.length];
		cmd[0] = HEADER;
		cmd[1] = -4;//0XFC
		for (int i = 2; i < cmd.length; i++) {
			cmd[i] = answer[i - 2];
		}
		link.sendPacketized(cmd);
	}

	// ---------3.发送0xA1命令，ID位填充0xFF
	public final void sendFactoryReset(int requestID) {
		byte[] id = intToBytes4(requestID);
		// Six bytes: header, opcode 0xA1 and four ID positions.
		byte[] cmd = new byte[6];
		cmd[0] = HEADER;
		cmd[1] = -95;
		for (int i = 0; i < id.length; i++) {
			cmd[2 + i] = -1;
		}
		link.sendPacketized(cmd);
	}

	// ---------4.发送个人信息，7个值各占一个字节，后接4个0字节
	public final void sendClockSetting(int year, int month, int day, int hour, int minute,
			int second, int weekday) {
		// Four zero bytes appended after the seven clock fields, giving a 13-byte frame.
		byte[] reg = new byte[4];
		byte[] cmd = new byte[9 + reg.length];
		cmd[0] = HEADER;
		cmd[1] = -92;//0XA4
		// Each field keeps only its low 8 bits, so 300 would be sent as 44.
		cmd[2] = (byte) year;
		cmd[3] = (byte) month;
		cmd[4] = (byte) day;
		cmd[5] = (byte) hour;
		cmd[6] = (byte) minute;
		cmd[7] = (byte) second;
		cmd[8] = (byte) weekday;
		for (int i = 0; i < reg.length; i++) {
			cmd[9 + i] = reg[i];
		}
		link.sendPacketized(cmd);
	}

	// ---------5.查询用户ID
	public final void sendGetUserId() {
		byte[] cmd = new byte[2];
		cmd[0] = HEADER;
		cmd[1] = -94;//0xA2
		link.sendPacketized(cmd);
	}

	// ---------6.设置用户ID
	public final void sendSetUserId(int userId) {
		// The four ID bytes follow the opcode in the order intToBytes4 returns them.
		byte[] id = intToBytes4(userId);
		byte[] cmd = new byte[6];
		cmd[0] = HEADER;
		cmd[1] = -93;//0XA3
		for (int i = 0; i < id.length; i++) {
			cmd[2 + i] = id[i];
		}
		link.sendPacketized(cmd);
	}

	// ---------7.发送目标到腕表
	/**
	 * 浮点参数按整数部分发送，weight另外发送第一位小数；goal、encourageSteps、alarmSteps各占两个字节
	 */
	public final void sendTargetSettings(int age, int stride, float height, int gender,
			float weight, int unit, int goal, int encourageSteps, int alarmSteps) {
		byte[] goalBytes = intToBytes2(goal);
		byte[] encourageBytes = intToBytes2(encourageSteps);
		byte[] alarmBytes = intToBytes2(alarmSteps);
		// Fifteen bytes: header, opcode, seven one-byte fields, then three two-byte step values.
		byte[] cmd = new byte[13 + 2];
		cmd[0] = HEADER;
		cmd[1] = -91;//0XA5
		cmd[2] = (byte) age;
		cmd[3] = (byte) stride;
		cmd[4] = (byte) height;
		cmd[5] = (byte) gender;
		cmd[6] = (byte) weight;
		// Tenths digit of the weight: 65.5 gives cmd[6] = 65 and (int) 655 % 10 = 5.
		cmd[7] = (byte) ((int) (weight * 10) % 10);
		cmd[8] = (byte) unit;
		cmd[9] = goalBytes[0];
		cmd[10] = goalBytes[1];
		cmd[11] = encourageBytes[0];
		cmd[12] = encourageBytes[1];
		cmd[13] = alarmBytes[0];
		cmd[14] = alarmBytes[1];
		link.sendPacketized(cmd);
	}

	// ---------8.查询用户信息
	public final void sendGetUserInfo() {
		byte[] cmd = new byte[2];
		cmd[0] = HEADER;
		cmd[1] = -74;
		link.sendPacketized(cmd);
	}

	/********************** 闹钟与提醒设置与查询 ********************/

	// ---------9.查询闹钟信息数量
	public final void sendGetAlarmNumber() {
		byte[] cmd = new byte[2];
		cmd[0] = HEADER;
		cmd[1] = -90;//0xA6
		link.sendPacketized(cmd);
	}

	// ---------10.查看闹钟info
	public final void sendGetAlarmInfo(int id) {
		byte[] cmd = new byte[3];
		cmd[0] = HEADER;
		cmd[1] = -89;//0xA7
		cmd[2] = (byte) id;
		link.sendPacketized(cmd);
	}

	// ---------11.设置闹钟
	/**
	 * week必须有7个元素，按位组合成一个字节
	 */
	public final void sendAlarmConfig(int id, int hour, int minute, boolean repeat,
			int[] week, boolean open) {
		byte repeatByte = 1;
		if (!repeat) {
			repeatByte = 0;
		}
		byte weekBits;
		// With any length other than seven, the method returns without sending anything.
		if (week.length != 7) {
			return;
		}
		// week[0] goes to bit 7 and week[6] to bit 1, so {1,0,0,0,0,0,1} gives 0x80 + 0x02 = 0x82.
		weekBits = (byte) ((week[0] << 7) + (week[1] << 6) + (week[2] << 5)
				+ (week[3] << 4) + (week[4] << 3) + (week[5] << 2) + (week[6] << 1));
		byte openByte;
		if (open) {
			openByte = 1;
		} else {
			openByte = 0;
		}
		byte[] cmd = new byte[8];
		cmd[0] = HEADER;
		cmd[1] = -88;//0xA8
		cmd[2] = (byte) id;
		cmd[3] = (byte) hour;
		cmd[4] = (byte) minute;
		cmd[5] = repeatByte;
		cmd[6] = weekBits;
		cmd[7] = openByte;
		link.sendPacketized(cmd);
	}

	// ---------12.删除闹钟
	/**
	 * 删除的闹钟编号
	 */
	public final void sendDeleteAlarm(int id) {
		byte[] cmd = new byte[3];
		cmd[0] = HEADER;
		cmd[1] = -87;//0xA9
		cmd[2] = (byte) id;
		link.sendPacketized(cmd);
	}

	// ---------13.查询提醒
	public final void sendGetRemindInfo() {
		byte[] cmd = new byte[2];
		cmd[0] = HEADER;
		cmd[1] = -77;//0xB3
		link.sendPacketized(cmd);
	}

	// ---------14.发送提醒信息
	public final void sendRemindConfig(int hour, int minute, boolean open) {
		byte[] cmd = new byte[5];
		cmd[0] = HEADER;
		// This opcode has the same value as HEADER.
		cmd[1] = -86;//0xAA
		cmd[2] = (byte) hour;
		cmd[3] = (byte) minute;
		if (open) {
			cmd[4] = 1;
		} else {
			cmd[4] = 0;
		}
		link.sendPacketized(cmd);
	}

	// ---------15.
	public final void sendStartActivitySync() {
		byte[] cmd = new byte[2];
		cmd[0] = HEADER;
		cmd[1] = -84;//0xAC
		link.sendPacketized(cmd);
	}

	public final void sendRequestActivityData() {
		// Sends the same bytes as sendRequestMoreActivityData.
		byte[] cmd = new byte[2];
		cmd[0] = HEADER;
		cmd[1] = -85;//0xAB
		link.sendPacketized(cmd);
	}

	// ---------18.同步数据命令
	public final void sendRequestMoreActivityData() {
		byte[] cmd = new byte[2];
		cmd[0] = HEADER;
		cmd[1] = -85;
		link.sendPacketized(cmd);
	}

	public final void sendEndActivitySync() {
		byte[] cmd = new byte[2];
		cmd[0] = HEADER;
		cmd[1] = -82;//0xAE
		link.sendPacketized(cmd);
	}

	public final void sendStartSleepSync() {
		byte[] cmd = new byte[2];
		cmd[0] = HEADER;
		cmd[1] = -80;//0xB0
		link.sendPacketized(cmd);
	}

	public final void sendRequestMoreSleepData() {
		// Sends the same bytes as sendRequestSleepData.
		byte[] cmd = new byte[2];
		cmd[0] = HEADER;
		cmd[1] = -81;//0xAF
		link.sendPacketized(cmd);
	}

	public final void sendRequestSleepData() {
		byte[] cmd = new byte[2];
		cmd[0] = HEADER;
		cmd[1] = -81;//0xAF
		link.sendPacketized(cmd);
	}

	public final void sendEndSleepSync() {
		byte[] cmd = new byte[2];
		cmd[0] = HEADER;
		cmd[1] = -78;//0xB2
		link.sendPacketized(cmd);
	}

	public final void sendGetStateInfo() {
		byte[] cmd = new byte[2];
		cmd[0] = HEADER;
		cmd[1] = -76;
		link.sendPacketized(cmd);
	}

	// ---------21.进入飞行模式
	public final void sendSetFlyMode(int mode) {
		byte[] cmd = new byte[3];//0xB5
		cmd[0] = HEADER;
		cmd[1] = -75;
		cmd[2] = 2;//固定值2，未使用mode
		link.sendPacketized(cmd);
		
	}

	/** 实时数据 **/
	public final void sendGetRealTime() {
		byte[] cmd = new byte[2];
		cmd[0] = HEADER;
		cmd[1] = -65;//0XBF
		link.sendPacketized(cmd);
	}

	// ---------22.替用户更新基本信息
	public final void sendSetBmr(int bmr) {
		// The two BMR bytes follow the opcode in the order intToBytes2 returns them.
		byte[] bmrBytes = intToBytes2(bmr);
		byte[] cmd = new byte[4];
		cmd[0] = HEADER;
		cmd[1] = -73;//0xB7
		cmd[2] = bmrBytes[0];
		cmd[3] = bmrBytes[1];
		link.sendPacketized(cmd);
	}

	/************************ 固件发送过来的数据解析处理 ********************/

	private void sendAck(byte b) {
		// processReceived acknowledges with 0xA0 in general, or 0xA0 plus the low nibble of a
		// packet's type during multi-packet transfers.
		link.sendCommand(b, HEADER);
	}

	private byte[] appendActivity(byte[] a) {
		return concatBytes(activityBuffer, a);
	}

	private byte[] appendSleep(byte[] a) {
		return concatBytes(sleepBuffer, a);
	}

	/**
	 * Branch order matters: idle-only request replies come first, then activity sync, sleep sync,
	 * status replies, the identification exchange and the schedule query. Most branches return
	 * after handling a frame, but the status-reply branches fall through to the checks below them.
	 */
	@Override
	public final void processReceived(byte[] data) {
		response = link.parseResponse(data);
		// Byte 0 is the packet type; byte 1 is the opcode, or 0 when the parsed frame has a single
		// byte.
		byte type = response[0];
		byte ack = (response.length == 1) ? 0 : response[1];

		// For example, a reply of [type, 0xA1, 1] is acknowledged and reports factoryOK(true); any
		// other third byte reports false.
		if ((!syncingActivity) & (!syncingSleep) & (!receiving)
				& (ack == -95) & (response.length == 3)) {//0xA1,腕带芯片正常
			sendAck((byte) -96);
			if (response[2] == 1)
				callback.factoryOK(true);
			else {
				callback.factoryOK(false);
			}
			return;
		}
		
		if ((!syncingActivity) & (!syncingSleep) & (!receiving) & ((ack == -94) & (response.length == 6))) {//0xA2
			sendAck((byte) -96);
			callback.getUserId(response);
			return;
		}

		if ((!syncingActivity) & (!syncingSleep) & (!receiving) & (ack == -74)) {//0xB6
			sendAck((byte) -96);
			callback.getUserInfo(response);
			return;
		}

		if ((!syncingActivity) & (!syncingSleep) & (!receiving) & ((ack == -93) & (response.length == 2))) {//0xA3
			sendAck((byte) -96);
			callback.setUserIdOK();
			return;
		}

		if ((!syncingActivity) & (!syncingSleep) & (!receiving) & (ack == -92) & (response.length == 8)) {//0xA4
			sendAck((byte) -96);
			// <无回调>
			return;
		}

		if ((!syncingActivity) & (!syncingSleep) & (!receiving) & ((ack == -91) & (response.length == 2))) {//0xA5
			sendAck((byte) -96);
			// <无回调>
			return;
		}

		if ((!syncingActivity) & (!syncingSleep) & (!receiving) & (ack == -90)) {//0xA6
			sendAck((byte) -96);
			callback.getAlarmNumber(response);
			return;
		}

		if ((!syncingActivity) & (!syncingSleep) & (!receiving) & (ack == -89)) {//0xA7
			sendAck((byte) -96);
			callback.getAlarmInfo(response);
			return;
		}

		if ((!syncingActivity) & (!syncingSleep) & (!receiving) & (ack == -88)) {//0xA8
			sendAck((byte) -96);
			callback.setAlarmOK();
			return;
		}

		if ((!syncingActivity) & (!syncingSleep) & (!receiving) & (ack == -87)) {//0xA9
			sendAck((byte) -96);
			callback.deleteAlarmOK();
			return;
		}

		if ((!syncingActivity) & (!syncingSleep) & (!receiving) & (ack == -77)) {//0xB3
			sendAck((byte) -96);
			callback.getRemindInfo(response);
			return;
		}

		if ((!syncingActivity) & (!syncingSleep) & (!receiving) & (ack == -86)) {//0xAA
			sendAck((byte) -96);
			callback.setRemindOK();
			return;
		}

		// <开始同步活动>
		if ((!syncingSleep) & (ack == -85) & (type == 0)) {//0XAB
			sendAck((byte) -96);
			syncingActivity = true;
			new ActivityStartHandler(this).start();//开始同步数据
			if (activityBuffer != null)
				if (activityBuffer.length != 0) {
					callback.getActivityDatas(activityBuffer);
					activityBuffer = null;
				}
			activityBuffer = trimTrailer(dropFirstTwo(response));
			callback.isSyncActivityDatas = true;
			return;
		}
		// <结束同步活动>
		if ((ack == -82) & (type == 0)) {//0xAE
			sendAck((byte) -96);
			if (activityBuffer != null) {
				if (activityBuffer.length != 0) {
					callback.getActivityDatas(activityBuffer);
					activityBuffer = null;
				}
			}
			new ActivityEndHandler(this).start();//同步活动结束
			syncingActivity = false;
			packetIndex = 0x0;
			return;
		}
		// <同步活动开始>
		if (syncingActivity & (!syncingSleep) & (ack == -83)
				& ((type & 0xF) == (type >> 4)) & (type >> 4 == (type & 0xF))) {//0xAD
			packetIndex = type;
			sendAck((byte) ((packetIndex & 0xF) + 160));
			// Both the type byte and the 0xAD opcode are stripped here, while continuation packets
			// strip only the type byte.
			activityBuffer = appendActivity(dropFirstTwo(response));
			if (type == 0)
				new ActivityChunkHandler(this).start();
			packetIndex--;
			return;
		}
		// <同步活动数据>
		if ((syncingActivity) & (type == packetIndex)) {
			int i = packetIndex & 0xF;
			sendAck((byte) (i + 160));
			activityBuffer = appendActivity(dropFirstByte(response));
			if (i == 0)
				new ActivityTailHandler(this).start();
			packetIndex--;
			return;
		}
		// <同步活动数据>
		if ((syncingActivity) & (type > packetIndex))
			return;
		// <同步睡眠>
		if ((!syncingActivity) & (ack == -81) & (type == 0)) {//0XAF
			sendAck((byte) -96);
			syncingSleep = true;
			new SleepStartHandler(this).start();
			if (sleepBuffer != null) {
				if (sleepBuffer.length != 0) {
					callback.getSleepDatas(sleepBuffer);
					sleepBuffer = null;
				}
			}
			sleepBuffer = trimTrailer(dropFirstTwo(response));
			return;
		}
		// <同步睡眠数据结束>
		if ((syncingSleep) & (ack == -78) & (type == 0)) {//0xB2
			sendAck((byte) -96);
			if (sleepBuffer != null) {
				if (sleepBuffer.length != 0) {
					callback.getSleepDatas(sleepBuffer);
					sleepBuffer = null;
				}
			}
			new SleepEndHandler(this).start();
			syncingSleep = false;
			packetIndex = 0x0;
			return;
		}
		// <同步睡眠开始>
		if ((syncingSleep) & (!syncingActivity) & (ack == -79)) {//0xB1
			packetIndex = type;
			sendAck((byte) ((packetIndex & 0xF) + 160));
			sleepBuffer = appendSleep(dropFirstTwo(response));
			if (type == 0)
				new SleepDataThread(this).start();
			packetIndex--;
			return;
		}
		// <同步睡眠数据>
		if ((syncingSleep) & (type == packetIndex)) {
			int i = packetIndex & 0xF;
			sendAck((byte) (i + 160));
			sleepBuffer = appendSleep(dropFirstByte(response));
			if (i == 0)
				new SleepDataSyncThread(this).start();
			packetIndex--;
			return;
		}
		if ((syncingSleep) & (type > packetIndex))
			return;

		// Idle-only replies from here down do not return, so the same frame is also tested by the
		// identification and query branches below.
		if ((!syncingActivity) & (!syncingSleep) & (ack == -76)
				& (response.length == 4)) {//0xB4
			sendAck((byte) -96);
			new StateInfoThread(this).start();
		}
		if ((!syncingActivity) & (!syncingSleep) & (ack == -75)
				& (response.length == 2)) {//0xB5
			sendAck((byte) -96);
			callback.setFlyModeOK();
		}
		if ((!syncingActivity) & (!syncingSleep) & (ack == -66)
				& (response.length == 5)) {//0xBE
			sendAck((byte) -96);//未用到
		}
		// <实时数据>
		if ((!syncingActivity) & (!syncingSleep) & (ack == -65)
				& (response.length == 6)) {//0xBF
			sendAck((byte) -96);
			callback.getRealTimeDatas(dropFirstTwo(response));
		}
		if ((!syncingActivity) & (!syncingSleep) & (ack == -68)
				& (response.length == 7)) {//0xBC
			sendAck((byte) -96);//未用到
		}
		if ((!syncingActivity) & (!syncingSleep) & (ack == -33)
				& (response.length == 7)) {//0xDF
			sendAck((byte) -96);
		}
		if ((!syncingActivity) & (!syncingSleep) & (ack == -73)
				& (response.length == 2)) {//0xB7
			sendAck((byte) -96);
			callback.setUserInfoOK();
		}

		// <开始接收认证数据>
		if (ack == -5)//0xFB
			receiving = true;
		// The first identification packet (type 0x33) clears earlier state. Its ack, like those of
		// 0x32 and 0x31, is 0xA0 plus the type's low nibble.
		if ((receiving) & (type == 51)) {//0x33
			sendAck((byte) -93);
			// <清0了buffer>
			resetBuffer(0);
			packetTypes.add(type);
			buffer = appendBuffer(dropFirstTwo(response));
			return;
		}
		if ((receiving) & (type == 50)) {//0x32
			sendAck((byte) -94);
			packetTypes.add(type);
			buffer = appendBuffer(dropFirstByte(response));//取出前1位后全部
			return;
		}
		if ((receiving) & (type == 49)) {//0x31
			sendAck((byte) -95);
			packetTypes.add(type);
			buffer = appendBuffer(dropFirstByte(response));//取出前1位后全部
			sendAck((byte) -95);
			return;
		}
		// <最后一包，拆成三个16字节块并解密>
		if ((receiving) & (type == 48)) {//0x30
			sendAck((byte) -96);
			packetTypes.add(type);
			buffer = appendBuffer(dropFirstByte(response));//取出前1位后全部
			if (buffer.length == 48)
				for (int i = 0; i < 16; i++) {
					firstBlock[i] = buffer[i];
					secondBlock[i] = buffer[i + 16];
					thirdBlock[i] = buffer[i + 32];
				}

			// Each block passes through reverseWordBytes before decryption; the first block,
			// decrypted with KEY, gives the key used for the third block.
			keyBuffer = AesCal.decrypt(reverseWordBytes(firstBlock), KEY);
			AesCal.decrypt(reverseWordBytes(secondBlock), keyBuffer);
			answerBuffer = AesCal.decrypt(reverseWordBytes(thirdBlock), keyBuffer);
			// The third block's plaintext is passed back through reverseWordBytes and delivered
			// off this thread.
			new DecipherThread(this, reverseWordBytes(answerBuffer)).start();
			return;
		}
		// 0xFD reports a successful identification and ends the receiving phase.
		if ((ack == -3) & (response.length == 2)) {//0xFD
			sendAck((byte) -96);
			callback.idenOk();
			receiving = false;
			return;
		}
		// 0xFE ends the receiving phase without a callback and falls through to the later checks.
		if ((ack == -2) & (response.length == 2)) {//0xFE
			sendAck((byte) -96);
			receiving = false;
		}

		// <查询信息>
		if ((ack == -48) & (response.length == 15) & (type == 34)) {//0xD0
			sendAck((byte) -94);
			collectingSchedule = true;
			resetBuffer(0);
			buffer = appendBuffer(dropFirstTwo(response));
			return;
		}
		if ((collectingSchedule) & (response.length == 15) & (type == 33)) {
			sendAck((byte) -95);
			buffer = appendBuffer(dropFirstByte(response));
			return;
		}
		// Type 0x20 ends the query; QueryInfoThread then reads the assembled buffer.
		if ((collectingSchedule) & (type == 32)) {
			sendAck((byte) -96);
			collectingSchedule = false;
			buffer = appendBuffer(dropFirstByte(response));
			new QueryInfoThread(this).start();
			return;
		}

		if ((ack == -47) & (response.length == 3)) {//0xD1
			sendAck((byte) -96);
			return;
		}

		if ((ack == -46) & (response.length == 2)) {//0xD2
			sendAck((byte) -96);
			new UserInfoFetcher(this).start();
			return;
		}

		if ((ack == -45) & (response.length == 4)) {//0xD3
			sendAck((byte) -96);
			new AlarmListFetcher(this).start();
			return;
		}

		if (ack == -43) {//0xD5
			sendAck((byte) -96);
			new ReminderFetcher(this).start();
			return;
		}
	}

	/**
	 * Each overridden builder keeps the parent's packet, sends it through link and returns the
	 * same array.
	 */
	@Override
	public final byte[] buildStatusRequest() {
		byte[] statusPacket = super.buildStatusRequest();
		this.link.sendPacketized(statusPacket);
		return statusPacket;
	}

	@Override
	public final byte[] buildInfoRequest() {
		byte[] infoPacket = super.buildInfoRequest();
		this.link.sendPacketized(infoPacket);
		return infoPacket;
	}

	@Override
	public final byte[] buildPayloadPacket(byte[] data) {
		byte[] payload = super.buildPayloadPacket(data);
		this.link.sendPacketized(payload);
		return payload;
	}

	@Override
	public final byte[] buildChunkPacket(Firmware firmware, List chunks, int index) {
		byte[] chunkPacket = super.buildChunkPacket(firmware, chunks, index);
		// Firmware chunks go through sendWithRetry instead of sendPacketized.
		this.link.sendWithRetry(chunkPacket);
		return chunkPacket;
	}

	@Override
	public final byte[] buildEndRequest() {
		byte[] endPacket = super.buildEndRequest();
		this.link.sendPacketized(endPacket);
		return endPacket;
	}

	@Override
	public final byte[] buildStartRequest() {
		byte[] startPacket = super.buildStartRequest();
		this.link.sendPacketized(startPacket);
		return startPacket;
	}

	/**
	 * Leaves link and callback null.
	 */
	public CommandSender() {
	}

	public CommandSender(LPCBTService service, BluetoothDevice device,
			AM3Control callback) {
		this.link = new PacketSender(service, device, this);
		this.callback = callback;
	}

	/**
	 * Empties packetTypes and replaces buffer with an empty array so appending starts from zero
	 * length; the index argument is not read.
	 */
	private void resetBuffer(int index) {
		this.packetTypes.clear();
		this.buffer = new byte[0];
	}
}
