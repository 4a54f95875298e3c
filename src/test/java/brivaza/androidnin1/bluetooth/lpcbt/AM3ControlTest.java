/*
 * Exercises each AM3Control command against a test band that records the frames the phone writes
 * and answers from its own fields. Before each test the band advertises and the harness waits for
 * its control. ready() then sets up cloud consent and a recording observer, and sdk.next takes
 * that observer's calls in order. Settings are set and read back. History tests load day and night
 * records into the band and check both the per-day JSON and the rows stored for the account. The
 * last test skips ready() and expects no command to write any frame.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

import static brivaza.androidAM.bluetooth.SdkHarness.fields;
import static brivaza.androidAM.bluetooth.SdkHarness.first;
import static brivaza.androidAM.bluetooth.SdkHarness.idleFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import bandstub.Band;
import brivaza.androidAM.bluetooth.SdkHarness;
import cloudstub.CloudServer;

/** Each command of AM3Control, from the app's call through the band stand-in to the observer. */
@RunWith(RobolectricTestRunner.class)
public class AM3ControlTest {

	private Band band;
	private SdkHarness sdk;
	private AM3Control control;
	private CloudServer cloud;

	@Before
	public void connect() throws Exception {
		band = new Band("00:11:22:33:55:01", "Activity tracker", new AM3Control(), 1);
		band.advertise();
		sdk = new SdkHarness();
		control = (AM3Control) sdk.connected(band);
	}

	@After
	public void stopCloud() {
		// Only tests that called ready() have started a cloud.
		if (cloud != null)
			cloud.stop();
	}

	private void ready() throws Exception {
		cloud = sdk.ready(control, "ann@example.com");
	}

	// the last command the phone wrote with that opcode
	private byte[] sent(int op) {
		byte[] last = null;
		// Frames whose byte 1 is 3 are skipped, and byte 5 is compared with the opcode; the last
		// match wins, so a test sees its own latest write.
		for (byte[] f : band.frames)
			if (f.length > 5 && f[1] != 3 && (f[5] & 0xFF) == op)
				last = f;
		return last;
	}

	@Test
	public void userIdIsReadAndSet() throws Exception {
		ready();
		control.getUserID();
		// A fresh band reports user id 0.
		assertEquals(0, sdk.next("msgUserId_AM3"));
		control.setUser(258);
		assertEquals(true, sdk.next("msgSetUserId_AM3"));
		control.getUserID();
		// 258 does not fit in one byte (0x0102), and it still comes back whole.
		assertEquals(258, sdk.next("msgUserId_AM3"));
	}

	@Test
	public void userInfoIsSetWithItsBmrAndReadBack() throws Exception {
		ready();
		control.setUserInfo(30, 170, 70.5f, 1, 0, 10000, 2);
		assertEquals(true, sdk.next("msgSetUserInfo_AM3"));
		// male: (13.397 * 70.5 + 4.799 * 170 - 5.677 * 30 + 88.362) * 1.05 for level 2
		assertEquals(1762, sdk.activity.getSharedPreferences("BMR", Context.MODE_PRIVATE).getInt("ann@example.com", 0));
		control.getUserInfo();
		JSONObject info = first(sdk.next("msgUserinfo_AM3"), "userInfo");
		// Weight comes back as 70.5, so it is not cut to a whole number.
		assertEquals("30 170 1 70.5 0 10000", fields(info, "age", "height", "gender", "weight", "unit", "target"));
	}

	@Test
	public void alarmsAreSetCountedReadAndDeleted() throws Exception {
		ready();
		control.setAlarmClock(1, 7, 30, false, new int[] { 1, 1, 1, 1, 1, 0, 0 }, false);
		assertEquals(true, sdk.next("msgSetAlarmClock_AM3"));
		control.setAlarmClock(2, 6, 45, true, new int[] { 1, 1, 0, 0, 0, 0, 1 }, true);
		sdk.next("msgSetAlarmClock_AM3");
		// week[0] is bit 7, week[6] bit 1
		assertEquals((byte) 0xC2, sent(0xA8)[10]);
		control.getAlarmClockNum();
		assertArrayEquals(new int[] { 1, 2 }, (int[]) sdk.next("msgAlarmId_AM3"));
		// an even id repeats and is on as set
		control.checkAlarmClock(2);
		JSONObject alarm = first(sdk.next("msgAlarmInfo_AM3"), "alarmInfo");
		// week is the seven flags written as digits, week[0] first.
		assertEquals("2 6 45 true 1100001 true", fields(alarm, "id", "hour", "min", "isRepeat", "week", "isOpen"));
		control.deleteAlarmClock(1);
		assertEquals(true, sdk.next("msgDeleteAlarmClock_AM3"));
		control.getAlarmClockNum();
		// After id 1 is deleted, only 2 is left.
		assertArrayEquals(new int[] { 2 }, (int[]) sdk.next("msgAlarmId_AM3"));
	}

	@Test
	public void activityReminderIsSetAndReadBack() throws Exception {
		ready();
		control.setActivityRemind(1, 30, true);
		assertEquals(true, sdk.next("msgSetRemind_AM3"));
		control.getActivityRemind();
		assertEquals("1 30 true", fields(first(sdk.next("msgRemindInfo_AM3"), "alarmInfo"), "hour", "min", "isOpen"));
	}

	@Test
	public void stateTellsTheBandsStateAndBattery() throws Exception {
		ready();
		// The test band answers the state query from these two fields.
		band.state = 1;
		band.battery = 70;
		control.queryAMState();
		assertEquals("1 70", fields(first(sdk.next("msgStateInfo_AM3"), "stateInfo"), "state", "battery"));
	}

	@Test
	public void flyModeIsSet() throws Exception {
		ready();
		control.setFlyMode();
		assertEquals(true, sdk.next("msgSetMode_AM3"));
		// After the command, the test band's state field reads 2.
		assertEquals(2, band.state);
	}

	@Test
	public void realDataTellsTodaysStepsAndCalories() throws Exception {
		ready();
		band.steps = 1234;
		band.calories = 56;
		control.syncRealData();
		assertEquals("1234 56", fields(first(sdk.next("msgRealData_AM3"), "realData"), "steps", "calorie"));
	}

	// a day of 20 stretches: a header and blocks of 96 and 24 bytes, several frames each
	private static byte[] day(int d) {
		// The header is the date 24-5-d and step length 70, padded with zeros to 124 bytes: 4 + 20
		// × 6.
		byte[] day = Arrays.copyOf(new byte[] { 24, 5, (byte) d, 70 }, 124);
		for (int i = 0; i < 20; i++) {
			// Stretch i gets hour i / 12 and minute i % 12 × 5 (stretch 13 gives 01:05), steps 300
			// + i in two bytes, and calories d + i in the low byte.
			int steps = 300 + i, at = 4 + 6 * i;
			day[at] = (byte) (i / 12);
			day[at + 1] = (byte) (i % 12 * 5);
			day[at + 2] = (byte) (steps >> 8);
			day[at + 3] = (byte) steps;
			day[at + 5] = (byte) (d + i);
		}
		return day;
	}

	// the next day's message, checked against what was loaded: its day of the month
	private int checkedDay() throws Exception {
		// Days may arrive in any order, so the day is read back from characters 8 to 10 of the
		// first time.
		JSONArray list = new JSONObject((String) sdk.next("msgActivityData_AM3")).getJSONArray("activity");
		assertEquals(20, list.length());
		int d = Integer.parseInt(list.getJSONObject(0).getString("time").substring(8, 10));
		// the frames put together in order: every stretch as loaded, the sums running
		for (int i = 0; i < 20; i++) {
			assertEquals(String.format("2024-05-%02d %02d:%02d:00 70 %d %d", d, i / 12, i % 12 * 5, 300 + i, d + i),
					fields(list.getJSONObject(i), "time", "stepLength", "steps", "calorie"));
		}
		// Over 20 stretches the steps sum to 20·300 + (0+…+19 = 190), and calories to 20·d + 190;
		// for day 1 that is 6190 and 210.
		assertEquals((20 * 300 + 190) + " " + (20 * d + 190), fields(list.getJSONObject(19), "sumSteps", "sumCalorie"));
		return d;
	}

	// the next night's message, checked likewise
	private int checkedNight() throws Exception {
		JSONArray list = new JSONObject((String) sdk.next("msgSleepData_AM3")).getJSONArray("sleep");
		// 110 slots of 5 minutes from 23:00 put the last one, index 109, 545 minutes later, at
		// 08:05 the next day.
		assertEquals(110, list.length());
		int d = Integer.parseInt(list.getJSONObject(0).getString("time").substring(8, 10));
		assertEquals(String.format("2024-05-%02d 23:00:00", d), list.getJSONObject(0).getString("time"));
		assertEquals(String.format("2024-05-%02d 08:05:00", d + 1), list.getJSONObject(109).getString("time"));
		// Levels cycle 0, 1, 2, as night() loaded them.
		for (int i = 0; i < 110; i++)
			assertEquals(String.valueOf(i % 3), list.getJSONObject(i).getString("level"));
		return d;
	}

	// a night of 110 slots from 23:00: blocks of 96 and 14 bytes
	private static byte[] night(int d) {
		// A header holding the date and the 23:00 start, then one level byte per slot: 5 + 110 =
		// 115 bytes.
		byte[] night = Arrays.copyOf(new byte[] { 24, 5, (byte) d, 23, 0 }, 115);
		for (int i = 0; i < 110; i++)
			night[5 + i] = (byte) (i % 3);
		return night;
	}

	@Test
	public void activityHistoryComesAsOneMessagePerDayAndRows() throws Exception {
		ready();
		for (int d = 1; d <= 3; d++)
			band.addDay(day(d));
		control.syncActivityData();
		// The array is indexed by day of the month; three messages marking three distinct days
		// rule out a repeat, and 0 and 4 must stay false.
		boolean[] seen = new boolean[5];
		for (int n = 0; n < 3; n++)
			seen[checkedDay()] = true;
		assertEquals("[false, true, true, true, false]", Arrays.toString(seen));
		// 3 days × 20 stretches give 60 rows for the account and band.
		assertEquals(60, sdk.rows("TB_AM_Activity", "ann@example.com", band));
		// a second sync on this connection hands over only the new day
		band.addDay(day(4));
		control.syncActivityData();
		assertEquals(4, checkedDay());
		sdk.noMore("msgActivityData");
		// 80 = 4 × 20, so the earlier days were not stored twice.
		assertEquals(80, sdk.rows("TB_AM_Activity", "ann@example.com", band));
	}

	@Test
	public void sleepHistoryComesAsOneMessagePerNightAndRows() throws Exception {
		ready();
		band.addNight(night(1));
		band.addNight(night(2));
		control.syncSleepData();
		assertEquals(3, checkedNight() + checkedNight()); // nights 1 and 2, in either order
		// 2 nights × 110 slots give 220 rows.
		assertEquals(220, sdk.rows("TB_AM_Sleep", "ann@example.com", band));
		band.addNight(night(3));
		control.syncSleepData();
		assertEquals(3, checkedNight());
		sdk.noMore("msgSleepData");
		// 330 = 3 × 110.
		assertEquals(330, sdk.rows("TB_AM_Sleep", "ann@example.com", band));
	}

	@Test
	public void resetTellsWhatTheBandAnswers() throws Exception {
		ready();
		control.setUser(5);
		sdk.next("msgSetUserId_AM3");
		// Resetting with the id just set is answered true, and the user id returns to 0.
		control.reset(5);
		assertEquals(true, sdk.next("msgReset_AM3"));
		control.getUserID();
		assertEquals(0, sdk.next("msgUserId_AM3"));
		// resetAnswer is what the test band replies; 0 makes reset report false.
		band.resetAnswer = 0;
		control.reset(5);
		assertEquals(false, sdk.next("msgReset_AM3"));
	}

	@Test
	public void beforeTheControlIsReadyNothingIsSent() throws Exception {
		// Without ready() there is no consent and no observer; the frame count taken now must
		// still hold after every command.
		int frames = band.frames.size();
		control.getUserID();
		control.setUser(1);
		control.getUserInfo();
		control.setUserInfo(30, 170, 70, 1, 0, 10000, 0);
		control.setAlarmClock(1, 7, 0, true, new int[7], true);
		control.getAlarmClockNum();
		control.checkAlarmClock(1);
		control.deleteAlarmClock(1);
		control.setActivityRemind(1, 0, true);
		control.getActivityRemind();
		control.queryAMState();
		control.setFlyMode();
		control.syncRealData();
		control.syncActivityData();
		control.syncSleepData();
		control.reset(1);
		// 600 ms lets any queued write reach the band before the count.
		idleFor(600);
		assertEquals(frames, band.frames.size());
	}
}
