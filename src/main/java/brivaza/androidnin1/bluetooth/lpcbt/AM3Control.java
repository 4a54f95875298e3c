/*
 * Drives one Bluetooth LE activity tracker through a CommandSender: request methods send commands,
 * and matching callbacks decode the reply bytes into JSON strings for the BrivazaAM3Observer.
 * Requests that check ready (user, state, mode, alarm, reminder, reset and sync-start commands)
 * return without sending until verifyUser sets ready for statuses 1 to 3, after connect starts
 * verification on a new thread. Activity and sleep records are buffered chunk by chunk and handed
 * to one thread per chunk when the matching end method runs. Firmware upgrade runs as a chain: a
 * status query, a version reply that triggers the info request, a payload built from the inherited
 * informations list, and index replies that start an upgrade thread. addObserver must be called
 * before any reply arrives, because the reporting callbacks call the observer with no null check.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import com.brivaza.lpcbt.LPCBTDevice;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import brivaza.androidAM.bluetooth.BTCommManager;
import brivaza.androidAM.auth.UserVerifier;
import brivaza.androidnin1.bluetooth.lpcbt.manager.AccessoryInfo;
import brivaza.androidnin1.bluetooth.lpcbt.manager.ConnectionCallback;
import brivaza.androidnin1.bluetooth.lpcbt.manager.LPCBTService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AM3Control extends Control implements LPCBTDevice {
	private BluetoothDevice device;
	private ConnectionCallback callback;
	private LPCBTService service;
	CommandSender sender;
	BrivazaAM3Observer observer;
	Context context;
	String account;
	public static int userId;
	/**
	 * ready gates each command method that starts with a ready check; verifyUser sets it for
	 * statuses 1 to 3, and setAuthorized can set or clear it. connected is set as soon as
	 * verification starts.
	 */
	boolean connected = false, ready = false, stopped = false;
	private String acceFirm;
	/**
	 * Raw lists of byte[] chunks, filled by getActivityDatas and getSleepDatas and emptied by the
	 * matching end method.
	 */
	private List activityDatas = new ArrayList();
	private List sleepDatas = new ArrayList();
	public boolean isSyncActivityDatas = false;

	@Override
	public String get_ACCESSORY_MANUFA() {
		// Values in the 0000xxxx-0000-1000-8000-00805f9b34fb form are 16-bit Bluetooth SIG
		// identifiers placed on the Bluetooth base UUID.
		return "00002a29-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_ACCESSORY_MODEL() {
		return "00002a24-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_ACCESSORY_NAME() {
		return "00002a31-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_ACCESSORY_SERIAL() {
		return "00002a25-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_BLE_IDPS() {
		return "0000180a-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_CLIENT_CHARACTERISTIC_CONFIG() {
		// 0x2902 is the standard Client Characteristic Configuration descriptor, the one written
		// to turn notifications or indications on.
		return "00002902-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String[] get_COMM_RECEIVE() {
		// Each of the comm arrays holds two candidates: a short-form base UUID first and a full
		// custom 128-bit UUID second.
		return new String[] { "00002a37-0000-1000-8000-00805f9b34fb",
				"7365642e-6a69-7561-6e2e-414d56313000" };
	}

	@Override
	public String[] get_COMM_SERVICE() {
		return new String[] { "0000180d-0000-1000-8000-00805f9b34fb",
				"636f6d2e-6a69-7561-6e2e-414d56313000" };
	}

	@Override
	public String[] get_COMM_TRANSMIT() {
		return new String[] { "00002a39-0000-1000-8000-00805f9b34fb",
				"7265632e-6a69-7561-6e2e-414d56313000" };
	}

	@Override
	public String get_FIRMWARE_VERSION() {
		return "00002a26-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_HARDWARE_VERSION() {
		return "00002a27-0000-1000-8000-00805f9b34fb";
	}

	@Override
	public String get_PROTOCOL_STRING() {
		return "00002a30-0000-1000-8000-00805f9b34fb";
	}

	/**
	 * Only one observer is kept; a second call replaces the first.
	 */
	public void addObserver(BrivazaAM3Observer observer) {
		this.observer = observer;
	}

	public AM3Control() {
		BTCommManager.getInstance();
	}

	public AM3Control(ConnectionCallback callback, LPCBTService service,
			BluetoothDevice device) {
		BTCommManager.getInstance();
		this.callback = callback;
		this.service = service;
		this.device = device;
		this.sender = new CommandSender(service, device, this);
	}

	public int getUserId() {
		return userId;
	}

	public void connect(Context context, String account, String clientId,
			String clientSecret) {
		this.context = context;
		this.account = account;
		// Verification runs off the calling thread; context and account are stored first because
		// verifyUser and setUserInfo read them.
		new Thread(new ControlTaskRunnable(this, clientId, clientSecret)).start();
	}

	// Verifies the credentials and reports the resulting user status to the observer
	void verifyUser(String clientId, String clientSecret) {
		// connected is set before the verifier runs, whatever status comes back.
		this.connected = true;
		String tag = "OpenApiActivity ";
		int status = new UserVerifier().verify(this.context, tag, clientId,
				clientSecret, this.account);
		// Statuses 1 to 3 set ready and send the clock before the observer is told; 4 to 8 are
		// only reported and leave ready unchanged; 33 starts the authorization dialog thread with
		// no report; any other value does nothing.
		switch (status) {
		case 1:
			this.ready = true;
			syncClock();
			this.observer.msgUserStatus_AM3(1);
			return;
		case 2:
			// Status 2 also starts AuthThread in the background, without waiting for it before
			// opening the session.
			new AuthThread(this, this.context, this.account).start();
			this.ready = true;
			syncClock();
			this.observer.msgUserStatus_AM3(2);
			return;
		case 3:
			this.ready = true;
			syncClock();
			this.observer.msgUserStatus_AM3(3);
			return;
		case 4:
			this.observer.msgUserStatus_AM3(4);
			return;
		case 5:
			this.observer.msgUserStatus_AM3(5);
			return;
		case 6:
			this.observer.msgUserStatus_AM3(6);
			return;
		case 7:
			this.observer.msgUserStatus_AM3(7);
			return;
		case 8:
			this.observer.msgUserStatus_AM3(8);
			return;
		case 33:
			new AuthorizationDialogThread(this, this.context, clientId, clientSecret)
					.start();
			break;
		default:
			break;
		}
	}

	// After the authorization dialog: opens the session once the check passes.
	void setAuthorized(boolean authorized) {
		// Passing false also closes the session: every ready-checked command then returns without
		// sending.
		this.ready = authorized;
	}

	// Ends the verifying state that verifyUser started.
	void setAuthorizing(boolean authorizing) {
		// The flag takes whatever value is passed, true as well as false.
		this.connected = authorizing;
	}

	// What verifyUser does when a status passes.
	void onAuthorized() {
		// Unlike the passing cases in verifyUser, neither ready nor the observer is touched here.
		syncClock();
	}

	public void identification() {
		sender.sendIdentify();
	}

	public void idenOk() {
		// Reports to the ConnectionCallback given to the constructor, not to the observer.
		callback.onConnected(true, this.device);
	}

	public void deciphering(byte[] pwdBytes) {
		sender.sendIdentifyAnswer(pwdBytes);
	}

	public void reset(int result) {
		if (!this.ready)
			return;
		sender.sendFactoryReset(result);
	}

	public void factoryOK(boolean flag) {
		this.observer.msgReset_AM3(flag);
	}

	final void syncClock() {
		Calendar c = Calendar.getInstance();

		c.setTimeZone(TimeZone.getDefault());
		// Only the last two digits are sent, so 2024 becomes 24.
		int year = c.get(Calendar.YEAR) - 2000;
		// Calendar.MONTH counts from 0, so March is 2 and is sent as 3; DAY_OF_WEEK runs from 1
		// for Sunday to 7 for Saturday and is passed last, after the seconds.
		int month = c.get(Calendar.MONTH) + 1;
		int date = c.get(Calendar.DATE);
		int day = c.get(Calendar.DAY_OF_WEEK);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		int second = c.get(Calendar.SECOND);

		this.sender.sendClockSetting(year, month, date, hour, minute, second, day);
	}

	/**
	 * Holds the first two bytes of the version reply from queryInformation(byte[]); readyUpdate
	 * writes them over the start of the payload.
	 */
	private byte[] versionBytes = new byte[2];

	public void queryDeviceinformation() {
		// Reads the firmware string from the accessory info the service holds; nothing is sent to
		// the device.
		this.acceFirm = this.service.getiDPS().getAcceFirm();
	}

	public void getUserID() {
		if (!this.ready)
			return;
		this.sender.sendGetUserId();
	}

	public void getUserId(byte[] datas) {
		int userId = 0;
		// Bytes 2 to 5 form a big-endian 32-bit id; the chained shifts come to 24, 16 and 8 bits,
		// so 00 01 00 02 yields 65538, and a byte 2 of 0x80 or more makes the id negative.
		userId += (datas[0x2] & 0xFF) << 8 << 8 << 8;
		userId += (datas[0x3] & 0xFF) << 8 << 8;
		userId += (datas[0x4] & 0xFF) << 8;
		userId += datas[0x5] & 0xFF;
		this.observer.msgUserId_AM3(userId);
	}

	public void getUserInfo() {
		if (!this.ready)
			return;
		this.sender.sendGetUserInfo();
	}

	public void getUserInfo(byte[] userInfoBytes) {
		this.observer.msgUserinfo_AM3(buildUserInfoJson(userInfoBytes));
	}

	private static String buildUserInfoJson(byte[] userInfoBytes) {
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonTemp = new JSONObject();
		try {
			// Layout: byte 2 age, 4 height, 5 gender, 6 and 7 weight, 8 unit, 9 and 10 a
			// big-endian target; byte 3 is not read, and a reply shorter than 11 bytes throws
			// outside the try.
			jsonTemp.put("age", (userInfoBytes[0x2] & 0xFF) + "");
			jsonTemp.put("height", (userInfoBytes[0x4] & 0xFF) + "");
			jsonTemp.put("gender", (userInfoBytes[0x5] & 0xFF) + "");
			// Weight is the two bytes joined as text with a dot, so 70 and 5 give 70.5, while 70
			// and 25 give 70.25.
			jsonTemp.put("weight", (userInfoBytes[0x6] & 0x00FF) + "."
					+ (userInfoBytes[0x7] & 0xff));
			jsonTemp.put("unit", (userInfoBytes[0x8] & 0xff) + "");
			// Bytes 0x27 and 0x10 give 39 * 256 + 16 = 10000.
			jsonTemp.put(
					"target",
					(((userInfoBytes[0x9] & 0xFF) << 8) + (userInfoBytes[0xA] & 0xFF))
							+ "");
			jsonArray.put(jsonTemp);
			jsonObject.putOpt("userInfo", jsonArray);
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jsonObject.toString();
	}

	public void queryAMState() {
		if (!this.ready)
			return;
		this.sender.sendGetStateInfo();
	}

	public void getStateInfo(byte[] stateInfoBytes) {
		this.observer.msgStateInfo_AM3(buildStateInfoJson(stateInfoBytes));
	}

	private static String buildStateInfoJson(byte[] stateInfoBytes) {
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonTemp = new JSONObject();
		try {
			jsonTemp.put("state", (stateInfoBytes[0] & 0xff) + "");
			// Appending a 0 to the text multiplies the battery byte by ten, so 8 reads as 80.
			jsonTemp.put("battery", (stateInfoBytes[0x1] & 0xFF) + "" + "0");
			jsonArray.put(jsonTemp);
			jsonObject.putOpt("stateInfo", jsonArray);
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jsonObject.toString();
	}

	public void setFlyMode() {
		if (!this.ready)
			return;
		this.sender.sendSetFlyMode(2);
	}

	public void setFlyModeOK() {
		this.observer.msgSetMode_AM3(true);
	}

	public void setUser(int userid) {
		if (!this.ready)
			return;
		this.sender.sendSetUserId(userid);
	}

	public void setUserIdOK() {
		this.observer.msgSetUserId_AM3(true);
	}

	public void setUserInfo(int age, int height, float weight, int gender,
			int unit, int goal, int activeLevel)

	{
		if (!this.ready)
			return;
		int stride;
		int encourageSteps;
		int alarmSteps;

		// Works out to height * 19 / 42, truncated: 170 gives 170 - 16.19 = 153.81, halved to 76.9
		// and sent as 76.
		stride = (int) ((height - height * 0.6666666666666666D / 7.0D) / 2.0D);
		// Integer division: a goal of 10000 gives 5000 and 2500, a goal of 10 gives 5 and 2.
		encourageSteps = goal / 2;
		alarmSteps = goal / 4;
		this.sender.sendTargetSettings(age, stride, height, gender, weight,
				unit, goal, encourageSteps, alarmSteps);
		// Blocks the calling thread for 300 ms between the target command and the BMR command.
		SystemClock.sleep(300);

		// Gender 1 and 0 pick different formulas; any other value leaves BMR at 0. Example: gender
		// 1, weight 70, height 175, age 30 gives 937.79 + 839.825 - 170.31 + 88.362 = 1695.667.
		double BMR = 0.0D;
		if (gender == 1)
			BMR = 13.397D * weight + 4.799D * height - 5.677D * age + 88.362D;
		else if (gender == 0)
			BMR = 9.247D * weight + 3.098D * height - 4.33D * age + 447.593D;
		// Levels 2 and 3 scale by 1.05 and 1.1; 0, 1 and any other value leave BMR unchanged, so
		// level 3 turns 1695.667 into about 1865.23.
		switch (activeLevel) {
		case 0:
			break;
		case 1:
			break;
		case 2:
			BMR *= 1.05D;

			break;
		case 3:
			BMR *= 1.1D;
		}

		// A negative result is sent and stored as its absolute value.
		BMR = BMR < 0.0D ? -BMR : BMR;

		// Half up, so 1755.5 becomes 1756.
		int bmrscale = new BigDecimal(BMR).setScale(0, RoundingMode.HALF_UP).intValue();

		this.sender.sendSetBmr(bmrscale);

		// The value is keyed by account, and commit writes synchronously.
		SharedPreferences bmrfile = this.context.getSharedPreferences("BMR", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = bmrfile.edit();
		// A later call for the same account overwrites the stored value.
		edit.putInt(this.account, bmrscale);
		edit.commit();
	}

	public void setUserInfoOK() {
		this.observer.msgSetUserInfo_AM3(true);
	}

	public void syncRealData() {
		if (!this.ready)
			return;
		this.sender.sendGetRealTime();
	}

	public void getRealTimeDatas(byte[] realData) {
		// Bytes 0-1 and 2-3 are big-endian 16-bit counts, so 0x01 0x2C is 300 steps; each field
		// tops out at 65535.
		int step = ((realData[0x0] & 0xFF) << 8) + (realData[0x1] & 0xFF);
		int calories = ((realData[0x2] & 0xFF) << 8) + (realData[0x3] & 0xFF);
		this.observer
				.msgRealData_AM3(buildRealDataJson(step, calories));
	}

	private static String buildRealDataJson(int step, int calories) {
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonTemp = new JSONObject();
		try {
			jsonTemp.put("steps", step + "");
			jsonTemp.put("calorie", calories + "");
			jsonArray.put(jsonTemp);
			jsonObject.putOpt("realData", jsonArray);
		} catch (JSONException je) {
			je.printStackTrace();
		}
		return jsonObject.toString();
	}

	public static String TS2String(long ts) {
		Date date = new Date();
		// ts is in seconds; the formatter is created on each call and uses the device's default
		// time zone and locale.
		date.setTime(ts * 1000L);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf.format(date);
	}

	public void syncActivityData() {
		if (!this.ready)
			return;
		// Only this first step checks ready; the request, more and end steps send unconditionally.
		this.sender.sendStartActivitySync();
	}

	public void startActivityDatas() {
		this.sender.sendRequestActivityData();
	}

	public void lastActivityDatas() {
		this.sender.sendRequestMoreActivityData();
	}

	public void endActivityDatas() {
		// The end command is sent before the buffered chunks are handed out.
		this.sender.sendEndActivitySync();
		for (Iterator iterator = activityDatas.iterator(); iterator.hasNext();) {
			byte activityDataBytes[] = (byte[]) iterator.next();
			// Each chunk gets its own thread, started in arrival order but free to run
			// concurrently; clearing the list afterwards only drops the list's references.
			new ActivityDataSendThread(this, activityDataBytes).start();
		}
		activityDatas.clear();

	}

	public void syncSleepData() {
		if (!this.ready)
			return;
		this.sender.sendStartSleepSync();
	}

	public void startSleepDatas() {
		this.sender.sendRequestSleepData();
	}

	public void lastSleepDatas() {
		this.sender.sendRequestMoreSleepData();
	}

	public void endSleepDatas() {
		this.sender.sendEndSleepSync();
		// Same hand-off as endActivityDatas: one SleepDataSendThread per chunk in list order, then
		// the list is emptied.
		for (int i = 0; i < sleepDatas.size(); i++) {
			byte[] sleepDataBytes = (byte[]) sleepDatas.get(i);
			new SleepDataSendThread(this, sleepDataBytes).start();
		}
		sleepDatas.clear();
	}

	/**
	 * Chunks are kept in arrival order until endActivityDatas hands them on and empties the list.
	 */
	public void getActivityDatas(byte[] datas) {
		activityDatas.add(datas);
	}

	public void getSleepDatas(byte[] datas) {
		sleepDatas.add(datas);
	}

	public void getAlarmClockNum() {
		if (!this.ready)
			return;
		this.sender.sendGetAlarmNumber();
	}

	public void getAlarmNumber(byte[] alarmDataBytes) {
		// Byte 2 is the alarm count and sizes the array; ids come from bytes 3 to 5, so only the
		// first three positions are filled and any beyond stay 0. Count 2 with bytes 1 and 4
		// reports [1, 4]; count 0 reports an empty array.
		int number = alarmDataBytes[0x2] & 0xFF;
		int idArr[] = new int[number];
		int i = 0;
		do {
			if (i >= (alarmDataBytes[0x2] & 0xFF)) {
				this.observer.msgAlarmId_AM3(idArr);
				return;
			}
			if (i == 0)
				idArr[i] = alarmDataBytes[0x3] & 0xFF;
			if (i == 1)
				idArr[i] = alarmDataBytes[0x4] & 0xFF;
			if (i == 2)
				idArr[i] = alarmDataBytes[0x5] & 0xFF;
			i++;
		} while (true);
	}

	public void checkAlarmClock(int id) {
		if (!this.ready)
			return;
		this.sender.sendGetAlarmInfo(id);
	}

	public void getAlarmInfo(byte[] alarmDataBytes) {
		boolean isOpen = false;
		String week = "";
		boolean isRepeat = false;
		int hour = 0;
		int minute = 0;
		// Layout: byte 2 id, 3 hour, 4 minute, 5 repeat flag, 6 weekday mask, 7 on flag; the flags
		// are true only for exactly 1.
		int id = alarmDataBytes[0x2] & 0xFF;
		hour = alarmDataBytes[0x3] & 0xFF;
		minute = alarmDataBytes[0x4] & 0xFF;
		isRepeat = alarmDataBytes[0x5] == 1;
		int i = 0;
		do {
			if (i >= 7) {

				isOpen = alarmDataBytes[0x7] == 1;
				this.observer.msgAlarmInfo_AM3(buildAlarmJson(id,
						hour, minute, isRepeat, week, isOpen));
				return;
			}
			// Builds seven characters from bits 7 down to 1 of byte 6, highest first, ignoring bit
			// 0; the masks keep the sign-extended byte from leaking, so 0x82 gives 1000001 and
			// 0xFE gives 1111111.
			if (i == 0)
				week = week
						+ ((0x80 & alarmDataBytes[0x6] & 0x80) >> 7);
			if (i == 1)
				week = week
						+ ((0x40 & alarmDataBytes[0x6] & 0x40) >> 6);
			if (i == 2)
				week = week
						+ ((0x20 & alarmDataBytes[0x6] & 0x20) >> 5);
			if (i == 3)
				week = week
						+ ((0x10 & alarmDataBytes[0x6] & 0x10) >> 4);
			if (i == 4)
				week = week
						+ ((8 & alarmDataBytes[0x6] & 8) >> 3);
			if (i == 5)
				week = week
						+ ((4 & alarmDataBytes[0x6] & 4) >> 2);
			if (i == 6)
				week = week
						+ ((2 & alarmDataBytes[0x6] & 2) >> 1);
			i++;
		} while (true);
	}

	private static String buildAlarmJson(int id, int hour,
			int minute, boolean isRepeat, String week, boolean isOpen) {
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonTemp = new JSONObject();
		try {
			// Every value, the booleans included, is stored as a string such as true or false.
			jsonTemp.put("id", id + "");
			jsonTemp.put("hour", hour + "");
			jsonTemp.put("min", minute + "");
			jsonTemp.put("isRepeat", isRepeat + "");
			jsonTemp.put("week", week + "");
			jsonTemp.put("isOpen", isOpen + "");
			jsonArray.put(jsonTemp);
			jsonObject.putOpt("alarmInfo", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	public void setAlarmClock(int alarmid, int hour, int min,
			boolean isRepeat, int ralarm[], boolean isOpen) {
		if (!this.ready)
			return;
		this.sender.sendAlarmConfig(alarmid, hour, min, isRepeat, ralarm,
				isOpen);
	}

	public void setAlarmOK() {
		this.observer.msgSetAlarmClock_AM3(true);
	}

	public void deleteAlarmClock(int id) {
		if (!this.ready)
			return;
		this.sender.sendDeleteAlarm(id);

	}

	public void deleteAlarmOK() {
		this.observer.msgDeleteAlarmClock_AM3(true);
	}

	public void getActivityRemind() {
		if (!this.ready)
			return;
		this.sender.sendGetRemindInfo();
	}

	public void getRemindInfo(byte[] activityDataBytes) {
		int hour = activityDataBytes[0x2] & 0xFF;
		int min = activityDataBytes[0x3] & 0xFF;
		boolean isOpen = activityDataBytes[0x4] == 1;
		this.observer
				.msgRemindInfo_AM3(buildRemindJson(hour, min, isOpen));
	}

	private static String buildRemindJson(int hour, int min, boolean isOpen) {
		JSONArray jsonArray = new JSONArray();
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonTemp = new JSONObject();
		try {
			jsonTemp.put("hour", hour + "");
			jsonTemp.put("min", min + "");
			jsonTemp.put("isOpen", isOpen + "");
			jsonArray.put(jsonTemp);
			// The wrapper key is alarmInfo, the same key buildAlarmJson uses.
			jsonObject.putOpt("alarmInfo", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	public void setActivityRemind(int hour, int min, boolean isOpen) {
		if (!this.ready)
			return;
		this.sender.sendRemindConfig(hour, min, isOpen);

	}

	public void setRemindOK() {
		this.observer.msgSetRemind_AM3(true);
	}

	public void discoverService() {
		service.discoverService();
	}

	public AccessoryInfo getIDPS() {
		return service.getiDPS();
	}

	public void disconnect() {
		connected = false;
		stopped = true;
		Log.i("AM3Control", "device:" + device.getAddress());
		service.disconnect(device);
	}

	@Override
	public void queryInformation() {
		sender.buildStatusRequest();
	}

	@Override
	public void queryInformation(byte[] datas) {
		// Keeps the first two reply bytes for readyUpdate and moves straight on to the info
		// request.
		versionBytes[0] = datas[0];
		versionBytes[1] = datas[1];
		this.startUpdate();
	}

	@Override
	public void startUpdate() {
		sender.buildInfoRequest();
	}

	@Override
	public void readyUpdate() {
		// informations must hold Byte entries, at least two of them, set earlier through
		// setInformation; the first two are replaced by the saved version bytes.
		byte[] data = new byte[informations.size()];
		for (int i = 0; i < data.length; i++) {
			data[i] = (Byte) informations.get(i);
		}
		data[0] = versionBytes[0];
		data[1] = versionBytes[1];
		sender.buildPayloadPacket(data);
	}

	private int lastQuery = -1;
	int queryValue = 0;
	public void queryData(byte[] dataBytes) {
		// Little-endian index: byte 1 is high, so 0x05 0x01 gives 261. lastQuery starts at -1,
		// which no 16-bit value matches, so the first reply always starts an upgrade thread and an
		// immediate repeat of the same value starts none.
		queryValue = ((dataBytes[1] & 0xFF) << 8) + (dataBytes[0] & 0xFF);
		if(lastQuery != queryValue)
		{
			new FirmwareUpgradeThread(this).start();
			lastQuery = queryValue;
		}
		
	}

	@Override
	public void upDateReturn() {
		sender.buildEndRequest();
	}

	public void upReturn(byte[] bytes) {
	}

	@Override
	public void stopUpdate() {
		sender.buildStartRequest();
	}

	@Override
	public CommandProtocol getLcbtCommand() {
		return sender;
	}

	@Override
	public BluetoothDevice getDevice() {
		return device;
	}

}
