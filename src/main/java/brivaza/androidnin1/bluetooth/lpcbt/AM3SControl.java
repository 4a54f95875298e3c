/*
 * Controls one connected activity tracker over a Bluetooth LE link. Public methods send commands
 * through an AM3SProtocol sender. The byte-array handlers decode the device's replies into JSON
 * strings and pass them to the single registered observer. connect starts a background runnable,
 * and verifyUser sets the sessionReady flag that most command methods check before sending
 * anything. While a sync runs, activity and sleep chunks are buffered in lists and handed to send
 * threads when the end is signalled. Stage reports are also written as summary records to a local
 * database, which is then synced.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import brivaza.androidAM.auth.UserVerifier;
import brivaza.androidAM.bluetooth.BTCommManager;
import brivaza.androidAM.model.StageSleepData;
import brivaza.androidAM.model.StageWorkoutData;
import brivaza.androidAM.sync.ActivitySummaryRecord;
import brivaza.androidAM.sync.ActivitySummarySync;
import brivaza.androidAM.sync.LocalDatabase;
import brivaza.androidnin1.bluetooth.lpcbt.manager.AccessoryInfo;
import brivaza.androidnin1.bluetooth.lpcbt.manager.ConnectionCallback;
import brivaza.androidnin1.bluetooth.lpcbt.manager.LPCBTService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The get_ methods at the end return the UUID strings for the communication and device-information
 * services of the link.
 */
public class AM3SControl extends Control
  implements com.brivaza.lpcbt.LPCBTDevice
{
  String TAG = "AM3SControl";
  /**
   * Set true when verifyUser begins, before its result is known, and set false by disconnect and
   * clearAuthed.
   */
  boolean authed;
  /**
   * Set only by disconnect.
   */
  boolean stopped;
  private BluetoothDevice device;
  private String deviceInfo;
  /**
   * Raw list of byte arrays appended by getActivityDatas during an activity sync and emptied by
   * endActivityDatas.
   */
  private List activityDatas;
  public boolean isSyncActivityDatas;
  /**
   * The data count seen last by queryData. It starts at -1, which a two-byte count from 0 to 65535
   * can never equal, so the first count always starts an upgrade thread.
   */
  private int lastDataKey;
  AM3SProtocol commandSender;
  private ConnectionCallback callback;
  /**
   * Every reply handler calls this without a null check, so addObserver must run before the first
   * reply arrives.
   */
  BrivazaAM3SObserver observer;
  private List sleepDatas;
  /**
   * Gate for most device commands. Only verifyUser (status codes 1 to 3) and markSessionReady set
   * it true.
   */
  boolean sessionReady;
  /**
   * The two status bytes from queryInformation. readyUpdate copies them over the first two bytes
   * of the update payload.
   */
  private byte[] statusBytes;
  Context context;
  /**
   * Key for the stored BMR value in preferences, also used as the user id on stored summary
   * records and for the summary sync.
   */
  String userKey;
  private LPCBTService service;
  /**
   * Six decimal digits that setUser combines, most significant first, into the code a caller must
   * match.
   */
  int[] userIdDigits;
  /**
   * The last two-byte little-endian count decoded by queryData.
   */
  int dataCount;

  /**
   * Replaces any previously registered observer; only one is held at a time.
   */
  public void addObserver(BrivazaAM3SObserver paramBrivazaAM3SObserver)
  {
    this.observer = paramBrivazaAM3SObserver;
  }

  /**
   * Reads a static field of AM3Control, so the value is shared by all instances rather than kept
   * per device.
   */
  public int getUserId() {
    return AM3Control.userId;
  }

  /**
   * Uses the same defaults as the three-argument constructor but leaves callback, service, device
   * and commandSender unset.
   */
  public AM3SControl() {
    BTCommManager.getInstance();
    this.authed = false;
    this.sessionReady = false;
    this.userIdDigits = new int[6];
    this.activityDatas = new ArrayList();
    this.sleepDatas = new ArrayList();
    this.isSyncActivityDatas = false;
    this.statusBytes = new byte[2];
    this.lastDataKey = -1;
    this.dataCount = 0;
  }

  /**
   * The protocol sender is built from the same service and device, with this instance passed in as
   * well.
   */
  public AM3SControl(ConnectionCallback paramConnectionCallback, LPCBTService paramLPCBTService, BluetoothDevice paramBluetoothDevice) {
    BTCommManager.getInstance();
    this.authed = false;
    this.sessionReady = false;
    this.userIdDigits = new int[6];
    this.activityDatas = new ArrayList();
    this.sleepDatas = new ArrayList();
    this.isSyncActivityDatas = false;
    this.statusBytes = new byte[2];
    this.lastDataKey = -1;
    this.dataCount = 0;
    this.callback = paramConnectionCallback;
    this.service = paramLPCBTService;
    this.device = paramBluetoothDevice;
    this.commandSender = new AM3SProtocol(paramLPCBTService, paramBluetoothDevice, this);
  }

  /**
   * The context and user key are stored before the thread starts because verifyUser and the BMR
   * code read them. Verification runs on a new thread, so this returns before any status is
   * reported.
   */
  public void connect(Context paramContext, String userKey, String clientId, String clientSecret) {
    this.context = paramContext;
    this.userKey = userKey;
    new Thread(new SControlTaskRunnable(this, clientId, clientSecret)).start();
  }

  public void identification() {
    this.commandSender.sendIdentify();
  }

  /**
   * Reports a successful connection for this device to the connection callback.
   */
  public void idenOk() {
    this.callback.onConnected(true, this.device);
  }

  /**
   * Forwards the given bytes unchanged to the sender's identify answer.
   */
  public void deciphering(byte[] paramArrayOfByte) {
    this.commandSender.sendIdentifyAnswer(paramArrayOfByte);
  }

  /**
   * The bind thread is started before the factory reset command is sent, and the two run
   * concurrently. The result arrives later through factoryOK.
   */
  public void reset(int paramInt) {
    if (!this.sessionReady) {
      return;
    }

    new BindDeviceThread(this).start();
    this.commandSender.sendFactoryReset(paramInt);
  }

  public void factoryOK(boolean paramBoolean)
  {
    this.observer.msgReset_AM3s(paramBoolean);
  }

  public void syncTime()
  {
    Calendar localCalendar = Calendar.getInstance();
    localCalendar.setTimeZone(TimeZone.getDefault());

    // The year is sent as an offset from 2000. The month is made 1-based, and the day of week
    // (1 = Sunday) is passed last.
    int year = localCalendar.get(Calendar.YEAR) - 2000;
    int month = localCalendar.get(Calendar.MONTH) + 1;
    int date = localCalendar.get(Calendar.DATE);
    int day = localCalendar.get(Calendar.DAY_OF_WEEK);
    // HOUR_OF_DAY gives the 24-hour value, 0 to 23.
    int hour = localCalendar.get(Calendar.HOUR_OF_DAY);
    int minute = localCalendar.get(Calendar.MINUTE);
    int second = localCalendar.get(Calendar.SECOND);

    this.commandSender.sendClockSetting(year, month, date, hour, minute, second, day);
  }

  /**
   * Only stores the info text in deviceInfo; nothing is sent to the observer.
   */
  public void queryDeviceinformation() {
    this.deviceInfo = this.service.getiDPS().toInfoString();
  }

  public void queryUserID() {
    if (!this.sessionReady) {
      return;
    }
    this.commandSender.sendGetUserId();
  }

  public void queryAMState() {
    if (!this.sessionReady) {
      return;
    }
    this.commandSender.sendGetStateInfo();
  }

  /**
   * A null reply or one shorter than two bytes is ignored without notifying the observer.
   */
  public void getStateInfo(byte[] paramArrayOfByte) {
    if ((paramArrayOfByte == null) || (paramArrayOfByte.length < 2)) {
      return;
    }
    this.observer.msgStateInfo_AM3s(stateJson(paramArrayOfByte));
  }

  /**
   * Builds {"stateInfo":[{"state":..,"battery":..}]}. If JSONException is thrown, the partly
   * filled object is still returned.
   */
  private static String stateJson(byte[] paramArrayOfByte) {
    JSONArray localJSONArray = new JSONArray();
    JSONObject localJSONObject = new JSONObject();
    JSONObject localJSONObject2 = new JSONObject();
    try
    {
      localJSONObject2.put("state", String.valueOf(paramArrayOfByte[0] & 0xFF));
      // Battery is the byte times ten, formed by appending "0" as text, so a byte of 8 becomes
      // "80".
      localJSONObject2.put("battery", (paramArrayOfByte[1] & 0xFF) + "0");
      localJSONArray.put(localJSONObject2);
      localJSONObject.putOpt("stateInfo", localJSONArray);
    } catch (JSONException localJSONException) {
      localJSONException.printStackTrace();
    }
    return localJSONObject.toString();
  }

  /**
   * Sends mode value 2. Success comes back through setFlyModeOK.
   */
  public void setFlyMode()
  {
    if (!this.sessionReady) {
      return;
    }
    this.commandSender.sendSetFlyMode(2);
  }

  public void setFlyModeOK() {
    this.observer.msgMode_AM3s(true);
  }

  /**
   * The code must equal the six digits read as one decimal number. For example, {1,2,3,4,5,6}
   * gives 123456.
   */
  public void setUser(int code, int userId)
  {
    if (!this.sessionReady) {
      return;
    }
    int shownCode = this.userIdDigits[0] * 100000 + this.userIdDigits[1] * 10000 + this.userIdDigits[2] * 1000 + this.userIdDigits[3] * 100 + this.userIdDigits[4] * 10 + this.userIdDigits[5];
    // A mismatch reports failure at once without contacting the device. A match sends the id, and
    // success arrives later through setUserOK.
    if (code != shownCode) {
      this.observer.msgSetUserId_AM3s(false);
      return;
    }

    this.commandSender.sendSetUserId(userId);
  }

  public void setUserOK() {
    this.observer.msgSetUserId_AM3s(true);
  }

  public void setUserInfo(int age, int height, float weight, int gender, int unit, int goal, int activeLevel)
  {
    if (!this.sessionReady) {
      return;
    }

    // Stride from the height alone, truncated toward zero. For example, 170 gives (170 -
    // 0.6667 * 170 / 7) / 2 = (170 - 16.19) / 2 = 76.9, which is sent as 76.
    int stride = (int)((height - 0.6666666666666666D * height / 7.0D) / 2.0D);

    // Integer division toward zero, so a goal of 10000 gives 5000 and 2500, and a goal of 7 gives
    // 3 and 1.
    int encourageSteps = goal / 2;
    int alarmSteps = goal / 4;

    this.commandSender.sendTargetSettings(age, stride, height, gender, weight, unit, goal, encourageSteps, alarmSteps);
    // Blocks the calling thread for 300 ms between the target command and the BMR command.
    SystemClock.sleep(300L);

    // Basal metabolic rate by gender, scaled by the activity level
    double bmr = 0.0D;
    // Only 1 and 0 pick a formula. Any other gender leaves bmr at 0, so 0 is sent and stored. For
    // example, with 1, a weight of 70, height = 175 and age = 30, bmr = 937.79 + 839.83 -
    // 170.31 + 88.36 = 1695.67.
    switch (gender)
    {
    case 1:
      bmr = 13.397D * weight + 4.799D * height - 5.677D * age + 88.362D;

      break;
    case 0:
      bmr = 9.247D * weight + 3.098D * height - 4.33D * age + 447.593D;
    }

    // Levels 2 and 3 add 5% and 10%. Level 1 and any other value leave bmr unchanged, so 1695.67
    // at level 2 becomes 1780.45.
    switch (activeLevel) {
    case 1:
      break;
    case 2:
      bmr *= 1.05D; break;
    case 3:
      bmr *= 1.1D;
    }

    // A formula result below zero is sent as its absolute value rather than as zero.
    if (bmr < 0.0D) {
      bmr = -bmr;
    }
    BigDecimal localBigDecimal = new BigDecimal(bmr);
    // Half up, so 1695.5 becomes 1696 and 1780.45 becomes 1780.
    int bmrScale = localBigDecimal.setScale(0, RoundingMode.HALF_UP).intValue();
    this.commandSender.sendSetBmr(bmrScale);

    // The rounded value is kept under userKey so getRealTimeDatas can add the day's share of it.
    // commit writes synchronously before the method returns.
    SharedPreferences localSharedPreferences = this.context.getSharedPreferences("BMR", Context.MODE_PRIVATE);

    SharedPreferences.Editor localEditor = localSharedPreferences.edit();
    localEditor.putInt(this.userKey, bmrScale);
    localEditor.commit();
  }

  public void setUserInfoOK() {
    this.observer.msgSetUserInfo_AM3s(true);
  }

  /**
   * Takes seconds, not milliseconds. The result uses the default time zone and locale, and
   * getRealTimeDatas splits it on the space and the colons.
   */
  public static String TS2String(long seconds)
  {
    Date localDate = new Date();
    localDate.setTime(seconds * 1000L);
    SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    return localSimpleDateFormat.format(localDate);
  }

  public void checkUserInfo() {
    if (!this.sessionReady) {
      return;
    }
    this.commandSender.sendGetUserInfo();
  }

  /**
   * Needs at least eleven bytes. Bytes 0, 1 and 3 are not read.
   */
  public void getUserInfo(byte[] paramArrayOfByte) {
    if ((paramArrayOfByte == null) || (paramArrayOfByte.length < 11)) {
      return;
    }
    this.observer.msgUserinfo_AM3s(userInfoJson(paramArrayOfByte));
  }

  private static String userInfoJson(byte[] paramArrayOfByte) {
    JSONArray localJSONArray = new JSONArray();
    JSONObject localJSONObject = new JSONObject();
    JSONObject localJSONObject2 = new JSONObject();
    try
    {
      localJSONObject2.put("age", String.valueOf(paramArrayOfByte[2] & 0xFF));

      localJSONObject2.put("height", String.valueOf(paramArrayOfByte[4] & 0xFF));

      localJSONObject2.put("gender", String.valueOf(paramArrayOfByte[5] & 0xFF));

      // Weight is joined as text with byte 7 before the point and byte 6 after, so 70 and 5 give
      // "70.5" while 70 and 50 give "70.50".
      localJSONObject2.put("weight", (paramArrayOfByte[7] & 0xFF) + "." + (paramArrayOfByte[6] & 0xFF));

      localJSONObject2.put("unit", String.valueOf(paramArrayOfByte[8] & 0xFF));

      // Big-endian target with byte 9 high. For example, 0x27 and 0x10 give 10000. The shifted
      // value already fits in 0xFF00, so the mask leaves it unchanged.
      localJSONObject2.put("target", String.valueOf((paramArrayOfByte[9] & 0xFF) << 8 & 0xFFFF00 | paramArrayOfByte[10] & 0xFF));

      localJSONArray.put(localJSONObject2);
      localJSONObject.putOpt("userInfo", localJSONArray);
    } catch (JSONException localJSONException) {
      localJSONException.printStackTrace();
    }
    return localJSONObject.toString();
  }

  /**
   * The work runs on a bind-user thread. Success is reported through sendRandomOK.
   */
  public void sendRandom() {
    if (!this.sessionReady) {
      return;
    }
    new BindUserThread(this).start();
  }

  public void sendRandomOK() {
    this.observer.msgRandom_AM3s(true);
  }

  public void syncRealData() {
    if (!this.sessionReady) {
      return;
    }
    this.commandSender.sendGetRealTime();
  }

  public void getRealTimeDatas(byte[] paramArrayOfByte) {
    if ((paramArrayOfByte == null) || (paramArrayOfByte.length < 4)) {
      return;
    }
    // Both values are big-endian pairs. For example, 0x01 then 0x2C gives 300 steps.
    int steps = (paramArrayOfByte[0] & 0xFF) << 8 & 0xFF00 | paramArrayOfByte[1] & 0xFF;
    int calories = (paramArrayOfByte[2] & 0xFF) << 8 & 0xFF00 | paramArrayOfByte[3] & 0xFF;

    long now = System.currentTimeMillis();
    // All three fields come from the same captured now, so hour, minute and second belong to one
    // instant.
    int hour = Integer.parseInt(TS2String(now / 1000L).split(" ")[1].split(":")[0]);
    int minute = Integer.parseInt(TS2String(now / 1000L).split(" ")[1].split(":")[1]);
    int second = Integer.parseInt(TS2String(now / 1000L).split(" ")[1].split(":")[2]);

    SharedPreferences localSharedPreferences = this.context.getSharedPreferences("BMR", Context.MODE_PRIVATE);
    int bmr = localSharedPreferences.getInt(this.userKey, 0);

    // Adds the share of the daily BMR elapsed so far today
    bmr = (int)(bmr / 86400.0F * (hour * 60 * 60 + minute * 60 + second));
    // For example, a stored 1680 at 12:00:00 is 43200 seconds into the day, so 840 is added. With
    // no stored value, the default 0 adds nothing.
    calories += bmr;
    this.observer.msgRealData_AM3s(realDataJson(steps, calories));
  }

  /**
   * Builds {"realData":[{"steps":..,"calorie":..}]} with both numbers as strings.
   */
  private static String realDataJson(int steps, int calories) {
    JSONArray localJSONArray = new JSONArray();
    JSONObject localJSONObject = new JSONObject();
    JSONObject localJSONObject2 = new JSONObject();
    try {
      localJSONObject2.put("steps", String.valueOf(steps));
      localJSONObject2.put("calorie", String.valueOf(calories));
      localJSONArray.put(localJSONObject2);
      localJSONObject.putOpt("realData", localJSONArray);
    } catch (JSONException localJSONException) {
      localJSONException.printStackTrace();
    }
    return localJSONObject.toString();
  }

  /**
   * Only sends the start command. Chunks then arrive through getActivityDatas, and
   * endActivityDatas closes the sync.
   */
  public void syncActivityData() {
    if (!this.sessionReady) {
      return;
    }
    this.commandSender.sendStartActivitySync();
  }

  /**
   * Not gated on sessionReady, unlike the command that starts the sync.
   */
  public void startActivityDatas() {
    this.commandSender.sendRequestActivityData();
  }

  public void lastActivityDatas() {
    this.commandSender.sendRequestMoreActivityData();
  }

  /**
   * The end command goes out first, then one send thread per buffered chunk; the buffer is then emptied.
   */
  public void endActivityDatas()
  {
    this.commandSender.sendEndActivitySync();
    Iterator localIterator = this.activityDatas.iterator();
    while (localIterator.hasNext()) {
      byte[] arrayOfByte = (byte[])localIterator.next();
      // Each thread holds its own array reference, so clearing the list afterwards does not affect
      // threads already started. The threads run concurrently with no fixed order.
      new ActivityDataSendSThread(this, arrayOfByte).start();
    }
    this.activityDatas.clear();
  }

  /**
   * Only starts the sleep sync. Chunks arrive through getSleepDatas, and endSleepDatas sends them
   * off.
   */
  public void syncSleepData() {
    if (!this.sessionReady) {
      return;
    }
    this.commandSender.sendStartSleepSync();
  }

  public void startSleepDatas() {
    this.commandSender.sendRequestSleepData();
  }

  public void lastSleepDatas() {
    this.commandSender.sendRequestMoreSleepData();
  }

  public void syncStageReportData() {
    if (!this.sessionReady) {
      return;
    }
    this.commandSender.sendGetStageReport();
  }

  /**
   * Building the JSON also writes database records and runs the summary sync on the calling
   * thread, all before the observer is notified.
   */
  public void getAM3SStageReportDatas(byte[] paramArrayOfByte) {
    this.observer.msgStageReportData_AM3s(stageReportJson(paramArrayOfByte));
  }

  private String stageReportJson(byte[] paramArrayOfByte) {
    ArrayList<StageWorkoutData> workouts = new ArrayList<StageWorkoutData>();
    ArrayList<StageSleepData> sleeps = new ArrayList<StageSleepData>();
    if ((paramArrayOfByte != null) && (paramArrayOfByte.length > 0)) {
      // Each report entry is 17 bytes; the first byte gives the kind (1 workout, 2 sleep)
      int entryCount = paramArrayOfByte.length / 17;
      for (int j = 0; j < entryCount; j++) {
        // Entries of any other kind byte are skipped. Trailing bytes short of a full entry are
        // dropped, so 40 bytes give two entries and 6 ignored bytes.
        if (paramArrayOfByte[(0 + j * 17)] == 1) {
          StageWorkoutData localWorkout = new StageWorkoutData();
          localWorkout.setId(1);
          // Bytes 1 to 5 are written as unpadded decimal numbers after a literal "20", giving the
          // yyyy-MM-dd HH:mm shape that parseTimestamp reads.
          localWorkout.setOverTime("20" + (paramArrayOfByte[(1 + j * 17)] & 0xFF) + "-" + (paramArrayOfByte[(2 + j * 17)] & 0xFF) + "-" + (paramArrayOfByte[(3 + j * 17)] & 0xFF) + " " + (paramArrayOfByte[(4 + j * 17)] & 0xFF) + ":" + (paramArrayOfByte[(5 + j * 17)] & 0xFF));

          localWorkout.setUseTime((paramArrayOfByte[(6 + j * 17)] & 0xFF) << 8 & 0xFF00 | paramArrayOfByte[(7 + j * 17)] & 0xFF);

          localWorkout.setSteps((paramArrayOfByte[(8 + j * 17)] & 0xFF) << 8 & 0xFF00 | paramArrayOfByte[(9 + j * 17)] & 0xFF);

          // Distance is text joined from bytes 10 and 11, so 3 and 25 give 3.25 while 3 and 5 give
          // 3.5.
          localWorkout.setDistance(Float.parseFloat((paramArrayOfByte[(10 + j * 17)] & 0xFF) + "." + (paramArrayOfByte[(11 + j * 17)] & 0xFF)));

          localWorkout.setCalorie((paramArrayOfByte[(12 + j * 17)] & 0xFF) << 8 & 0xFF00 | paramArrayOfByte[(13 + j * 17)] & 0xFF);

          workouts.add(localWorkout);
        } else if (paramArrayOfByte[(0 + j * 17)] == 2) {
          StageSleepData localSleep = new StageSleepData();
          localSleep.setId(2);
          localSleep.setOverTime("20" + (paramArrayOfByte[(1 + j * 17)] & 0xFF) + "-" + (paramArrayOfByte[(2 + j * 17)] & 0xFF) + "-" + (paramArrayOfByte[(3 + j * 17)] & 0xFF) + " " + (paramArrayOfByte[(4 + j * 17)] & 0xFF) + ":" + (paramArrayOfByte[(5 + j * 17)] & 0xFF));

          localSleep.setUseTime((paramArrayOfByte[(6 + j * 17)] & 0xFF) << 8 & 0xFF00 | paramArrayOfByte[(7 + j * 17)] & 0xFF);

          // A big-endian pair divided by ten. For example, 0x03 and 0x84 give 900, which becomes
          // 90.0.
          localSleep.setSleepEfficiency(Float.parseFloat(String.valueOf((paramArrayOfByte[(8 + j * 17)] & 0xFF) << 8 & 0xFF00 | paramArrayOfByte[(9 + j * 17)] & 0xFF)) / 10.0F);

          // Sleep entries read only bytes 0 to 9 and byte 12.
          localSleep.setIsDelayFifty(paramArrayOfByte[(12 + j * 17)] & 0xFF);
          sleeps.add(localSleep);
        }
      }
    }
    JSONArray workoutArray = new JSONArray();
    JSONArray sleepArray = new JSONArray();
    JSONObject localJSONObject = new JSONObject();
    // Every value is stored as a string, and an item is added even if a put fails partway.
    for (int k = 0; k < workouts.size(); k++) {
      JSONObject item = new JSONObject();
      try {
        item.put("id", String.valueOf(workouts.get(k).getId()));

        item.put("overTime", String.valueOf(workouts.get(k).getOverTime()));

        item.put("useTime", String.valueOf(workouts.get(k).getUseTime()));

        item.put("steps", String.valueOf(workouts.get(k).getSteps()));

        item.put("distance", String.valueOf(workouts.get(k).getDistance()));

        item.put("calorie", String.valueOf(workouts.get(k).getCalorie()));
      }
      catch (JSONException localJSONException2)
      {
        localJSONException2.printStackTrace();
      }
      workoutArray.put(item);
    }

    for (int k = 0; k < sleeps.size(); k++) {
      JSONObject item = new JSONObject();
      try {
        item.put("id", String.valueOf(sleeps.get(k).getId()));

        item.put("overTime", String.valueOf(sleeps.get(k).getOverTime()));

        item.put("useTime", String.valueOf(sleeps.get(k).getUseTime()));

        item.put("sleepEfficiency", String.valueOf(sleeps.get(k).getSleepEfficiency()));

        item.put("isDelayFifty", String.valueOf(sleeps.get(k).getIsDelayFifty()));
      }
      catch (JSONException localJSONException1)
      {
        localJSONException1.printStackTrace();
      }
      sleepArray.put(item);
    }
    try {
      localJSONObject.putOpt("stageWorkOutData", workoutArray);
      localJSONObject.putOpt("stageSleepData", sleepArray);
    } catch (JSONException localJSONException3) {
      localJSONException3.printStackTrace();
    }

    // Only workout entries become summary records. Each record gets the current second as both its
    // creation time and its data id.
    for (int k = 0; k < workouts.size(); k++) {
      StageWorkoutData localWorkout = workouts.get(k);
      long now = System.currentTimeMillis() / 1000L;

      ActivitySummaryRecord localRecord = new ActivitySummaryRecord();

      localRecord.setChangeType(1);
      localRecord.setPhoneCreateTime(now);
      localRecord.setPhoneDataId(String.valueOf(now));
      // parseTimestamp yields -1 when overTime does not parse. The summary last changed when the
      // workout ended.
      localRecord.setLastChangeTime(parseTimestamp(localWorkout.getOverTime()));

      localRecord.setLat(0.0D);
      localRecord.setLon(0.0D);
      localRecord.setTimeZone(8.0F);
      localRecord.setSpendMinutes(localWorkout.getUseTime());
      localRecord.setSteps(localWorkout.getSteps());
      // Distance is stored in thousandths, truncated, so 3.25 becomes 3250.
      localRecord.setDistance((int)(localWorkout.getDistance() * 1000.0F));
      localRecord.setCalorie(localWorkout.getCalorie());
      localRecord.setComment("");
      localRecord.setMechineType("AM3S");
      // The device address with its colons removed.
      localRecord.setMechineDeviceId(getDevice().getAddress().replaceAll(":", ""));
      localRecord.setIHealthId(this.userKey);
      localRecord.setComment("");

      LocalDatabase lb = new LocalDatabase(this.context);

      lb.insert("TB_AM_ActivitySummary", localRecord);
    }

    // Runs even when the report held no workouts.
    ActivitySummarySync localSummarySync = new ActivitySummarySync(this.context, this.userKey);

    localSummarySync.syncAll();
    return localJSONObject.toString();
  }

  /**
   * Parses in the default time zone, where unpadded fields such as a one-digit month still match
   * the pattern. The milliseconds are divided down to whole seconds.
   */
  private static long parseTimestamp(String paramString)
  {
    long seconds = -1L;

    SimpleDateFormat localSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    try
    {
      Date localDate = localSimpleDateFormat.parse(paramString);

      seconds = localDate.getTime();
      seconds /= 1000L;
    }
    catch (ParseException localParseException)
    {
      localParseException.printStackTrace();
    }
    return seconds;
  }

  public void getAlarmClockNum() {
    if (!this.sessionReady) {
      return;
    }
    this.commandSender.sendGetAlarmNumber();
  }

  /**
   * Byte 2 holds the alarm count and bytes 3 to 5 hold up to three ids. The length check asks only
   * for as many id bytes as the count needs, capped at three.
   */
  public void getAlarmNumber(byte[] paramArrayOfByte) {
    if ((paramArrayOfByte == null) || (paramArrayOfByte.length < 3)) {
      return;
    }
    if (paramArrayOfByte.length < 3 + Math.min(paramArrayOfByte[2] & 0xFF, 3)) {
      return;
    }
    // For example, the bytes x, x, 2, 7, 9 give {7, 9}. A count above three leaves the extra slots
    // at zero.
    int[] arrayOfInt = new int[paramArrayOfByte[2] & 0xFF];
    for (int i = 0; i < (paramArrayOfByte[2] & 0xFF); i++) {
      if (i == 0) {
        arrayOfInt[i] = (paramArrayOfByte[3] & 0xFF);
      }
      if (i == 1) {
        arrayOfInt[i] = (paramArrayOfByte[4] & 0xFF);
      }
      if (i == 2) {
        arrayOfInt[i] = (paramArrayOfByte[5] & 0xFF);
      }
    }
    this.observer.msgAlarmId_AM3s(arrayOfInt);
  }

  public void checkAlarmClock(int id) {
    if (!this.sessionReady) {
      return;
    }
    this.commandSender.sendGetAlarmInfo(id);
  }

  /**
   * Needs at least eight bytes. Byte 5 and byte 7 count as true only when they equal 1.
   */
  public void getAlarmInfo(byte[] paramArrayOfByte) {
    if ((paramArrayOfByte == null) || (paramArrayOfByte.length < 8)) {
      return;
    }
    boolean isRepeat = false;
    int id = paramArrayOfByte[2] & 0xFF;
    int hour = paramArrayOfByte[3] & 0xFF;
    int minute = paramArrayOfByte[4] & 0xFF;
    if (paramArrayOfByte[5] == 1)
      isRepeat = true;
    else
      isRepeat = false;
    boolean isOpen = false;
    String week = "";
    // Weekday flags come from the top seven bits of byte 6
    for (int m = 0; m < 7; m++) {
      if (m == 0) {
        // For example, byte 6 of 0xA8 gives "1010100". The lowest bit is ignored.
        week = week + ((paramArrayOfByte[6] & 0x80) >> 7);
      }
      if (m == 1) {
        week = week + ((paramArrayOfByte[6] & 0x40) >> 6);
      }
      if (m == 2) {
        week = week + ((paramArrayOfByte[6] & 0x20) >> 5);
      }
      if (m == 3) {
        week = week + ((paramArrayOfByte[6] & 0x10) >> 4);
      }
      if (m == 4) {
        week = week + ((paramArrayOfByte[6] & 0x8) >> 3);
      }
      if (m == 5) {
        week = week + ((paramArrayOfByte[6] & 0x4) >> 2);
      }
      if (m == 6) {
        week = week + ((paramArrayOfByte[6] & 0x2) >> 1);
      }
    }
    if (paramArrayOfByte[7] == 1)
      isOpen = true;
    else
      isOpen = false;
    this.observer.msgAlarmInfo_AM3s(alarmInfoJson(id, hour, minute, isRepeat, week, isOpen));
  }

  /**
   * Builds {"alarmInfo":[{...}]} with the booleans written as "true" or "false" strings.
   */
  private static String alarmInfoJson(int id, int hour, int minute, boolean isRepeat, String week, boolean isOpen) {
    JSONArray localJSONArray = new JSONArray();
    JSONObject localJSONObject = new JSONObject();
    JSONObject localJSONObject2 = new JSONObject();
    try {
      localJSONObject2.put("id", String.valueOf(id));
      localJSONObject2.put("hour", String.valueOf(hour));
      localJSONObject2.put("min", String.valueOf(minute));
      localJSONObject2.put("isRepeat", String.valueOf(isRepeat));
      localJSONObject2.put("week", String.valueOf(week));
      localJSONObject2.put("isOpen", String.valueOf(isOpen));
      localJSONArray.put(localJSONObject2);
      localJSONObject.putOpt("alarmInfo", localJSONArray);
    } catch (JSONException localJSONException) {
      localJSONException.printStackTrace();
    }
    return localJSONObject.toString();
  }

  /**
   * The week array is passed to the sender unchanged.
   */
  public void setAlarmClock(int id, int hour, int minute, boolean isRepeat, int[] week, boolean isOpen)
  {
    if (!this.sessionReady) {
      return;
    }
    this.commandSender.sendAlarmConfig(id, hour, minute, isRepeat, week, isOpen);
  }

  public void setAlarmOK() {
    this.observer.msgSetAlarmClock_AM3s(true);
  }

  public void deleteAlarmClock(int id) {
    if (!this.sessionReady) {
      return;
    }
    this.commandSender.sendDeleteAlarm(id);
  }

  public void deleteAlarmOK() {
    this.observer.msgDeleteAlarmClock_AM3s(true);
  }

  public void getActivityRemind() {
    if (!this.sessionReady) {
      return;
    }
    this.commandSender.sendGetRemindInfo();
  }

  /**
   * Needs at least five bytes. The hour and minute come from bytes 2 and 3, and byte 4 equal to 1
   * means open.
   */
  public void getRemindInfo(byte[] paramArrayOfByte) {
    if ((paramArrayOfByte == null) || (paramArrayOfByte.length < 5)) {
      return;
    }
    boolean isOpen = false;
    int hour = paramArrayOfByte[2] & 0xFF;
    int minute = paramArrayOfByte[3] & 0xFF;
    if (paramArrayOfByte[4] == 1)
      isOpen = true;
    else {
      isOpen = false;
    }
    this.observer.msgRemindInfo_AM3s(remindInfoJson(hour, minute, isOpen));
  }

  /**
   * Uses the same "alarmInfo" key as alarm replies, so readers tell the two apart by the callback
   * rather than the key.
   */
  private static String remindInfoJson(int hour, int minute, boolean isOpen) {
    JSONArray localJSONArray = new JSONArray();
    JSONObject localJSONObject = new JSONObject();
    JSONObject localJSONObject2 = new JSONObject();
    try {
      localJSONObject2.put("hour", String.valueOf(hour));
      localJSONObject2.put("min", String.valueOf(minute));
      localJSONObject2.put("isOpen", String.valueOf(isOpen));
      localJSONArray.put(localJSONObject2);
      localJSONObject.putOpt("alarmInfo", localJSONArray);
    } catch (JSONException localJSONException) {
      localJSONException.printStackTrace();
    }
    return localJSONObject.toString();
  }

  public void setActivityRemind(int hour, int minute, boolean isOpen)
  {
    if (!this.sessionReady) {
      return;
    }
    this.commandSender.sendRemindConfig(hour, minute, isOpen);
  }

  public void setRemindOK() {
    this.observer.msgSetRemind_AM3s(true);
  }

  /**
   * Not gated on sessionReady.
   */
  public void queryhour() {
    this.commandSender.sendGetHourMode();
  }

  public void setHour(int mode) {
    if (!this.sessionReady) {
      return;
    }
    this.commandSender.sendSetHourMode(mode);
  }

  public void setHourOK() {
    this.observer.msgSetHour_AM3s(true);
  }

  /**
   * Same order as endActivityDatas: the end command goes first, then one thread per buffered sleep
   * chunk, then the list is emptied.
   */
  public void endSleepDatas()
  {
    this.commandSender.sendEndSleepSync();
    Iterator localIterator = this.sleepDatas.iterator();
    while (localIterator.hasNext()) {
      byte[] arrayOfByte = (byte[])localIterator.next();
      new SleepDataSendSThread(this, arrayOfByte)
        .start();
    }
    this.sleepDatas.clear();
  }

  /**
   * Only buffers the chunk. The chunks are sent when endActivityDatas runs.
   */
  public void getActivityDatas(byte[] paramArrayOfByte)
  {
    this.activityDatas.add(paramArrayOfByte);
  }

  public void getUserId_AM3S(int paramInt)
  {
    this.observer.msgUserId_AM3s(paramInt);
  }

  public void gethour(int paramInt)
  {
  }

  public void getSleepDatas(byte[] paramArrayOfByte)
  {
    this.sleepDatas.add(paramArrayOfByte);
  }

  public void getSleepDatas()
  {
  }

  public void discoverService() {
    this.service.discoverService();
  }

  public AccessoryInfo getIDPS()
  {
    return this.service.getiDPS();
  }

  /**
   * Clears authed and sets stopped before asking the service to disconnect. sessionReady is left
   * as it was.
   */
  public void disconnect()
  {
    this.authed = false;
    this.stopped = true;
    this.service.disconnect(this.device);
  }

  /**
   * First step of the update path. The reply arrives through the byte-array overload, which stores
   * the status bytes and moves on to startUpdate.
   */
  public void queryInformation()
  {
    this.commandSender.buildStatusRequest();
  }

  public void queryInformation(byte[] paramArrayOfByte) {
    if ((paramArrayOfByte == null) || (paramArrayOfByte.length < 2)) {
      return;
    }
    this.statusBytes[0] = paramArrayOfByte[0];
    this.statusBytes[1] = paramArrayOfByte[1];

    startUpdate();
  }

  public void startUpdate() {
    this.commandSender.buildInfoRequest();
  }

  public void readyUpdate() {
    // The inherited informations list must hold at least two Byte entries, because the first two
    // are then overwritten with statusBytes.
    byte[] arrayOfByte = new byte[super.informations.size()];
    for (int i = 0; i < arrayOfByte.length; i++) {
      arrayOfByte[i] = ((Byte)super.informations.get(i)).byteValue();
    }
    arrayOfByte[0] = this.statusBytes[0];
    arrayOfByte[1] = this.statusBytes[1];
    this.commandSender.buildPayloadPacket(arrayOfByte);
  }

  public void queryData(byte[] paramArrayOfByte) {
    if ((paramArrayOfByte == null) || (paramArrayOfByte.length < 2)) {
      return;
    }
    // Little-endian with byte 1 high. For example, 0x05 then 0x01 gives 261.
    this.dataCount = ((paramArrayOfByte[1] & 0xFF) << 8 & 0xFF00 | paramArrayOfByte[0] & 0xFF);
    // A repeated count does not start a second upgrade thread. Only a change does.
    if (this.lastDataKey != this.dataCount) {
      new FirmwareUpgradeSThread(this).start();
      this.lastDataKey = this.dataCount;
    }
  }

  public void upDateReturn()
  {
    this.commandSender.buildEndRequest();
  }

  public void stopUpdate()
  {
    // Sends the sender's start request packet.
    this.commandSender.buildStartRequest();
  }

  public CommandProtocol getLcbtCommand() {
    return this.commandSender;
  }

  public BluetoothDevice getDevice() {
    return this.device;
  }

  // Verifies the user and reports the resulting status; codes 1 to 3 open the session.
  void verifyUser(String clientId, String clientSecret) {
    this.authed = true;
    // Status codes 4 to 8 are reported without opening the session. Code 33 starts an
    // authorization dialog thread and reports nothing, and any other code does nothing.
    switch (new UserVerifier().verify(this.context, "OpenApiActivity", clientId, clientSecret, this.userKey)) {
    case 1:
      this.sessionReady = true;
      syncTime();
      this.observer.msgUserStatus_AM3s(1);
      return;
    case 2:
      // Code 2 also starts an auth thread before the session opens. That thread runs alongside the
      // clock sync that follows.
      new AuthSThread(this, this.context, this.userKey).start();
      this.sessionReady = true;
      syncTime();
      this.observer.msgUserStatus_AM3s(2);
      return;
    case 3:
      this.sessionReady = true;
      syncTime();
      this.observer.msgUserStatus_AM3s(3);
      return;
    case 4:
      this.observer.msgUserStatus_AM3s(4);
      return;
    case 5:
      this.observer.msgUserStatus_AM3s(5);
      return;
    case 6:
      this.observer.msgUserStatus_AM3s(6);
      return;
    case 7:
      this.observer.msgUserStatus_AM3s(7);
      return;
    case 8:
      this.observer.msgUserStatus_AM3s(8);
      return;
    case 33:
      new AuthorizationDialogSThread(this, this.context, clientId, clientSecret).start();
      break;
    default:
      break;
    }
  }

  /**
   * Sets the flag true whatever the argument.
   */
  void markSessionReady(boolean paramBoolean) {
    this.sessionReady = true;
  }

  /**
   * Clears the flag whatever the argument.
   */
  void clearAuthed(boolean paramBoolean) {
    this.authed = false;
  }

  /**
   * Returns two UUID strings, matched index by index with the receive and transmit lists below.
   */
  public String[] get_COMM_SERVICE()
  {
    return new String[] { "636f6d2e-6a69-7561-6e2e-414d56313100", "636f6d2e-6a69-7561-6e2e-414d56313000" };
  }

  public String[] get_COMM_RECEIVE()
  {
    return new String[] { "7365642E-6A69-7561-6E2E-414D56313100", "7365642e-6a69-7561-6e2e-414d56313000" };
  }

  public String[] get_COMM_TRANSMIT()
  {
    return new String[] { "7265632e-6a69-7561-6e2e-414d56313100", "7265632e-6a69-7561-6e2e-414d56313000" };
  }

  /**
   * The standard Device Information service (0x180A) in the Bluetooth base UUID form.
   */
  public String get_BLE_IDPS() {
    return "0000180a-0000-1000-8000-00805f9b34fb";
  }

  public String get_ACCESSORY_NAME() {
    return "0000ff02-0000-1000-8000-00805f9b34fb";
  }

  /**
   * Standard manufacturer name characteristic, 0x2A29.
   */
  public String get_ACCESSORY_MANUFA() {
    return "00002a29-0000-1000-8000-00805f9b34fb";
  }

  /**
   * Standard model number characteristic, 0x2A24.
   */
  public String get_ACCESSORY_MODEL() {
    return "00002a24-0000-1000-8000-00805f9b34fb";
  }

  /**
   * Standard serial number characteristic, 0x2A25.
   */
  public String get_ACCESSORY_SERIAL() {
    return "00002a25-0000-1000-8000-00805f9b34fb";
  }

  /**
   * Standard firmware revision characteristic, 0x2A26.
   */
  public String get_FIRMWARE_VERSION() {
    return "00002a26-0000-1000-8000-00805f9b34fb";
  }

  /**
   * Standard hardware revision characteristic, 0x2A27.
   */
  public String get_HARDWARE_VERSION() {
    return "00002a27-0000-1000-8000-00805f9b34fb";
  }

  public String get_PROTOCOL_STRING() {
    return "0000ff01-0000-1000-8000-00805f9b34fb";
  }

  /**
   * The standard Client Characteristic Configuration descriptor (0x2902), which a client writes to
   * turn on notifications.
   */
  public String get_CLIENT_CHARACTERISTIC_CONFIG() {
    return "00002902-0000-1000-8000-00805f9b34fb";
  }
}
