/*
 * Exercises each AM3SControl command against a test band, as the AM3 tests do, plus the steps this
 * model adds. The band shows a random code that setUser must send back. The band's owner is kept
 * under its MAC in the preferences file that owner() reads. connect() gives every test a connected
 * control, and ready() adds cloud consent and the recording observer. Beyond settings and history,
 * the tests check that real-time calories add the day's share of the stored BMR. They also check
 * that the stage report's workouts are uploaded and then leave the summary table.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

import static brivaza.androidAM.bluetooth.SdkHarness.fields;
import static brivaza.androidAM.bluetooth.SdkHarness.first;
import static brivaza.androidAM.bluetooth.SdkHarness.idleFor;
import static brivaza.androidAM.bluetooth.SdkHarness.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bandstub.Band;
import brivaza.androidAM.bluetooth.SdkHarness;
import brivaza.androidAM.data.DataHelper;
import cloudstub.CloudServer;

/** Each command of AM3SControl, from the app's call through the band stand-in to the observer. */
@RunWith(RobolectricTestRunner.class)
public class AM3SControlTest {

	private static final String ANN = "ann@example.com";
	private Band band;
	private SdkHarness sdk;
	private AM3SControl control;
	private CloudServer cloud;
	/**
	 * The colon-free MAC, which is also the key in the binding preferences.
	 */
	private String mac;

	@Before
	public void connect() throws Exception {
		AM3SControl kind = new AM3SControl();
		band = new Band("00:11:22:33:66:01", "AM3S tracker", kind, 0);
		// The firmware text reported at connection, which the device-information test looks for.
		band.setInfo(kind.get_FIRMWARE_VERSION(), "2.4.1".getBytes());
		band.advertise();
		sdk = new SdkHarness();
		control = (AM3SControl) sdk.connected(band);
		mac = SdkHarness.mac(band);
	}

	@After
	public void stopCloud() {
		if (cloud != null)
			cloud.stop();
	}

	private void ready() throws Exception {
		cloud = sdk.ready(control, ANN);
	}

	// whether the phone wrote a command with that opcode
	private boolean sent(int op) {
		// Iterates a snapshot of the frame list and only reports whether any such write happened;
		// frame length is not checked here.
		for (byte[] f : band.frames.toArray(new byte[0][]))
			if (f[1] != 3 && (f[5] & 0xFF) == op)
				return true;
		return false;
	}

	private String owner() {
		// The account bound to this band, or null when none is.
		return sdk.activity.getSharedPreferences("brivaza.sdk.bind", Context.MODE_PRIVATE).getString(mac, null);
	}

	@Test
	public void randomCodeBindsTheUserAndOnlyTheCodeTheBandShowsSetsTheId() throws Exception {
		ready();
		// sendRandom is answered true and binds the band to the account.
		control.sendRandom();
		assertEquals(true, sdk.next("msgRandom_AM3s"));
		assertEquals(ANN, owner());
		// band.code is the code the test band displays, six digits long.
		int code = Integer.parseInt(band.code);
		assertEquals(6, band.code.length());
		// (code + 1) % 1000000 differs from the shown code, with 999999 wrapping to 0, so setUser
		// is refused and no 0xA3 frame goes out.
		control.setUser((code + 1) % 1000000, 7);
		assertEquals(false, sdk.next("msgSetUserId_AM3s"));
		assertFalse(sent(0xA3));
		// The shown code is accepted, and id 258 is set and read back.
		control.setUser(code, 258);
		assertEquals(true, sdk.next("msgSetUserId_AM3s"));
		control.queryUserID();
		assertEquals(258, sdk.next("msgUserId_AM3s"));
	}

	@Test
	public void bandOfAnotherUserGetsNoCodeUntilAResetMakesItThisUsers() throws Exception {
		// Another account owns the band before this one connects.
		DataHelper.bindUser(sdk.activity, "bob@example.com", mac);
		ready();
		control.sendRandom();
		// sendRandom is refused through msgSetUserId with false, and no 0xB8 frame is written.
		assertEquals(false, sdk.next("msgSetUserId_AM3s"));
		assertFalse(sent(0xB8));
		// reset is answered true; ownership moves to this account afterwards, which is why the
		// test waits for it.
		control.reset(1);
		assertEquals(true, sdk.next("msgReset_AM3s"));
		until(() -> ANN.equals(owner()), 5000);
		control.sendRandom();
		assertEquals(true, sdk.next("msgRandom_AM3s"));
		// With resetAnswer 0 the band refuses, and reset reports false.
		band.resetAnswer = 0;
		control.reset(1);
		assertEquals(false, sdk.next("msgReset_AM3s"));
	}

	// 56 kcal and the share of a BMR of 1762 for the seconds of today gone by
	private static int calories() {
		Calendar c = Calendar.getInstance();
		// 1762 / 86400 kcal per second; at 12:00:00 (43200 s) that is 881, for 937 in all.
		return 56 + (int) (1762 / 86400.0F * (c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND)));
	}

	@Test
	public void userInfoIsReadBackAsSetAndItsBmrAddsTheDaysShareToRealData() throws Exception {
		ready();
		control.setUserInfo(30, 170, 70.5f, 1, 0, 10000, 2);
		assertEquals(true, sdk.next("msgSetUserInfo_AM3s"));
		// male: (13.397 * 70.5 + 4.799 * 170 - 5.677 * 30 + 88.362) * 1.05 for level 2
		assertEquals(1762, sdk.activity.getSharedPreferences("BMR", Context.MODE_PRIVATE).getInt(ANN, 0));
		control.checkUserInfo();
		JSONObject info = first(sdk.next("msgUserinfo_AM3s"), "userInfo");
		assertEquals("30 170 1 70.5 0 10000", fields(info, "age", "height", "gender", "weight", "unit", "target"));
		band.steps = 1234;
		band.calories = 56;
		// calories() is taken before and after the sync, and the reported value must fall between
		// the two, since the share grows over time.
		int before = calories();
		control.syncRealData();
		JSONObject data = first(sdk.next("msgRealData_AM3s"), "realData");
		assertEquals("1234", data.getString("steps"));
		int calorie = data.getInt("calorie");
		assertTrue(calorie + " from " + before, calorie >= before && calorie <= calories());
	}

	@Test
	public void alarmsAndReminderAreSetReadAndDeleted() throws Exception {
		ready();
		// An all-zero week with isRepeat false gives a one-off alarm.
		control.setAlarmClock(1, 7, 30, false, new int[7], false);
		assertEquals(true, sdk.next("msgSetAlarmClock_AM3s"));
		control.setAlarmClock(2, 6, 45, true, new int[] { 1, 1, 0, 0, 0, 0, 1 }, true);
		sdk.next("msgSetAlarmClock_AM3s");
		control.getAlarmClockNum();
		assertArrayEquals(new int[] { 1, 2 }, (int[]) sdk.next("msgAlarmId_AM3s"));
		control.checkAlarmClock(2);
		JSONObject alarm = first(sdk.next("msgAlarmInfo_AM3s"), "alarmInfo");
		assertEquals("2 6 45 true 1100001 true", fields(alarm, "id", "hour", "min", "isRepeat", "week", "isOpen"));
		control.deleteAlarmClock(1);
		assertEquals(true, sdk.next("msgDeleteAlarmClock_AM3s"));
		control.getAlarmClockNum();
		assertArrayEquals(new int[] { 2 }, (int[]) sdk.next("msgAlarmId_AM3s"));
		control.setActivityRemind(1, 30, true);
		assertEquals(true, sdk.next("msgSetRemind_AM3s"));
		control.getActivityRemind();
		assertEquals("1 30 true", fields(first(sdk.next("msgRemindInfo_AM3s"), "alarmInfo"), "hour", "min", "isOpen"));
	}

	@Test
	public void stateFlyModeAndHourMode() throws Exception {
		ready();
		band.state = 1;
		band.battery = 70;
		control.queryAMState();
		assertEquals("1 70", fields(first(sdk.next("msgStateInfo_AM3s"), "stateInfo"), "state", "battery"));
		control.setFlyMode();
		// Fly mode answers through msgMode, not msgSetMode.
		assertEquals(true, sdk.next("msgMode_AM3s"));
		assertEquals(2, band.state);
		control.setHour(1);
		assertEquals(true, sdk.next("msgSetHour_AM3s"));
		// After setHour(1), the test band's hourMode reads 1.
		assertEquals(1, band.hourMode);
	}

	// count messages of that kind, each of n items: their last items' fields; then no other comes
	private String lastOf(int count, String message, String key, int n, String... names) throws Exception {
		// Joins the last item's fields from each of count messages, each ending in ';', then uses
		// noMore to check that no further message of that name arrives within a second.
		String s = "";
		for (int i = 0; i < count; i++) {
			JSONArray list = new JSONObject((String) sdk.next(message)).getJSONArray(key);
			assertEquals(n, list.length());
			s += fields(list.getJSONObject(n - 1), names) + ";";
		}
		sdk.noMore(message);
		return s;
	}

	@Test
	public void historyComesAsOneMessagePerDayOrNightAndRows() throws Exception {
		ready();
		byte[][] dayRecords = new byte[4][], nightRecords = new byte[4][];
		// days of 20 stretches: blocks of 96 and 24 bytes; nights of 110 slots from 23:00: 96 and 14
		for (int d = 1; d <= 3; d++) {
			byte[] day = Arrays.copyOf(new byte[] { 24, 5, (byte) d, 70 }, 124);
			byte[] night = Arrays.copyOf(new byte[] { 24, 5, (byte) d, 23, 0 }, 115);
			for (int i = 0; i < 20; i++) {
				// 5 + 6i is the stretch's minute byte and 7 + 6i its low steps byte, so stretch i
				// is 00:(2i) with d + i steps; the hour and high bytes stay 0.
				day[5 + 6 * i] = (byte) (i * 2);
				day[7 + 6 * i] = (byte) (d + i);
			}
			for (int i = 0; i < 110; i++)
				night[5 + i] = (byte) (i % 3);
			dayRecords[d] = day;
			nightRecords[d] = night;
		}
		// Only records 1 and 2 go to the band now; record 3 is kept for the second sync.
		for (int d = 1; d <= 2; d++) {
			band.addDay(dayRecords[d]);
			band.addNight(nightRecords[d]);
		}
		control.syncActivityData();
		String days = lastOf(2, "msgActivityData_AM3s", "activity", 20, "time", "steps", "sumSteps");
		// The last stretch of day d is at 00:38 with d + 19 steps, and its running sum is 20·d +
		// 190: 20 and 210 for day 1.
		assertTrue(days, days.contains("2024-05-01 00:38:00 20 210;") && days.contains("2024-05-02 00:38:00 21 230;"));
		// 2 days × 20 stretches give 40 rows.
		assertEquals(40, sdk.rows("TB_AM_Activity", ANN, band));
		control.syncSleepData();
		String nights = lastOf(2, "msgSleepData_AM3s", "sleep", 110, "time", "level");
		// A night from 23:00 on day d ends at 08:05 on d + 1, and slot 109 has level 109 % 3 = 1.
		assertTrue(nights, nights.contains("2024-05-02 08:05:00 1;") && nights.contains("2024-05-03 08:05:00 1;"));
		// 2 nights × 110 slots give 220 rows.
		assertEquals(220, sdk.rows("TB_AM_Sleep", ANN, band));
		// a second sync on this connection hands over only the new day and night
		band.addDay(dayRecords[3]);
		band.addNight(nightRecords[3]);
		control.syncActivityData();
		assertEquals("2024-05-03 00:38:00 22 250;", lastOf(1, "msgActivityData_AM3s", "activity", 20, "time", "steps", "sumSteps"));
		assertEquals(60, sdk.rows("TB_AM_Activity", ANN, band));
		control.syncSleepData();
		assertEquals("2024-05-04 08:05:00 1;", lastOf(1, "msgSleepData_AM3s", "sleep", 110, "time", "level"));
		assertEquals(330, sdk.rows("TB_AM_Sleep", ANN, band));
	}

	@Test
	public void stageReportTellsWorkoutsAndSleepsAndUploadsTheWorkouts() throws Exception {
		ready();
		// 17-byte entries: kind, yy mm dd hh mi, minutes(2); a workout: steps(2), km, its decimals,
		// kcal(2); a sleep: efficiency in tenths(2), -, -, late. 51 bytes: four frames
		band.stages = new byte[] { 1, 24, 5, 1, 18, 30, 0, 45, 0x0F, (byte) 0xA0, 3, 25, 0, (byte) 0xF0, 0, 0, 0,
				2, 24, 5, 1, 7, 0, 1, (byte) 0xE0, 3, 0x7A, 0, 0, 1, 0, 0, 0, 0,
				1, 24, 5, 2, 9, 5, 0, 20, 0x07, (byte) 0xD0, 1, 5, 0, 100, 0, 0, 0 };
		// A single message carries both the workouts and the sleeps.
		control.syncStageReportData();
		JSONObject report = new JSONObject((String) sdk.next("msgStageReportData_AM3s"));
		JSONArray workouts = report.getJSONArray("stageWorkOutData");
		String[] w = { "id", "overTime", "useTime", "steps", "distance", "calorie" };
		// Steps 0x0FA0 = 4000, minutes 45, and km and decimals joined as digits (3 and 25 give
		// 3.25, 1 and 5 give 1.5); kcal 0x00F0 = 240, and the time is printed unpadded.
		assertEquals("1 2024-5-1 18:30 45 4000 3.25 240", fields(workouts.getJSONObject(0), w));
		assertEquals("1 2024-5-2 9:5 20 2000 1.5 100", fields(workouts.getJSONObject(1), w));
		// Minutes 0x01E0 = 480, efficiency 0x037A = 890 tenths giving 89.0, and the late byte 1
		// becomes isDelayFifty.
		assertEquals("2 2024-5-1 7:0 480 89.0 1", fields(report.getJSONArray("stageSleepData").getJSONObject(0),
				"id", "overTime", "useTime", "sleepEfficiency", "isDelayFifty"));
		// the cloud took the workouts, and they left the table
		JSONArray up = cloud.uploads(ANN, "ActivitySummary");
		// Only the two workouts go up, not the sleep.
		assertEquals(2, up.length());
		// Distance is uploaded in metres, so 3.25 km becomes 3250; the model name AM3S and the
		// band's MAC go with it.
		assertEquals("45 4000 3250 AM3S " + mac, fields(up.getJSONObject(0), "SpendMinutes", "Steps", "Distance", "MechineType", "MechineDeviceID"));
		// Rows the cloud accepted leave the summary table.
		assertEquals(0, sdk.rows("TB_AM_ActivitySummary", ANN, band));
	}

	@Test
	public void deviceInformationKeepsTheFirmwareTheBandReported() throws Exception {
		// This works without ready(); the private deviceInfo field must hold the firmware text the
		// band was given in connect().
		control.queryDeviceinformation();
		Field info = AM3SControl.class.getDeclaredField("deviceInfo");
		info.setAccessible(true);
		assertEquals("2.4.1", info.get(control));
	}

	@Test
	public void beforeTheControlIsReadyNothingIsSent() throws Exception {
		// Without ready(), no command may write to the band, and sendRandom must not bind an owner
		// either.
		int frames = band.frames.size();
		control.sendRandom();
		control.setUser(0, 1);
		control.queryUserID();
		control.setUserInfo(30, 170, 70, 1, 0, 10000, 0);
		control.checkUserInfo();
		control.setAlarmClock(1, 7, 0, true, new int[7], true);
		control.getAlarmClockNum();
		control.checkAlarmClock(1);
		control.deleteAlarmClock(1);
		control.setActivityRemind(1, 0, true);
		control.getActivityRemind();
		control.queryAMState();
		control.setFlyMode();
		control.setHour(1);
		control.syncRealData();
		control.syncActivityData();
		control.syncSleepData();
		control.syncStageReportData();
		control.reset(1);
		// 600 ms lets any queued write reach the band before the count.
		idleFor(600);
		assertEquals(frames, band.frames.size());
		assertEquals(null, owner());
	}
}
