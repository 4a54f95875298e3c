/*
 * Feeds hand-built band records to DataHelper's parsers and checks both the JSON string they
 * return and the rows they write to LocalDatabase. It also checks how bindUser and bindDevice hand
 * a band between users. Expected MeasureTime values come from seconds(), the local-time epoch
 * second of a calendar minute.
 */
package brivaza.androidAM.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import brivaza.androidAM.sync.LocalDatabase;

@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * clear() zeroes the seconds and milliseconds; month arrives 1-based and is shifted for
	 * Calendar's 0-based months.
	 */
	private static long seconds(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month - 1, day, hour, minute);
		return c.getTimeInMillis() / 1000L;
	}

	@Test
	public void activityDayBecomesJsonAndRows() throws Exception {
		// 2024-05-01, step length 70 cm; 10:05 300 steps 12 kcal, 10:10 100 steps 4 kcal; a stray byte
		byte[] day = { 24, 5, 1, 70, 10, 5, 0x01, 0x2C, 0, 12, 10, 10, 0, 100, 0, 4, 9 };
		// Layout: date 24 5 1, step length 70, then 5-byte stretches of hour, minute, steps (two
		// bytes, 0x012C = 300) and calories (two bytes, 12). The trailing 9 is no whole stretch
		// and yields no entry.
		JSONArray json = new JSONObject(DataHelper.parseActivityData(context, "ann", 7, "AABBCCDDEEFF", day)).getJSONArray("activity");
		assertEquals(2, json.length());
		assertEquals("2024-05-01 10:10:00", json.getJSONObject(1).getString("time"));
		// sumSteps runs on: 300 + 100 = 400 at the second stretch.
		assertEquals("400", json.getJSONObject(1).getString("sumSteps"));

		LocalDatabase db = new LocalDatabase(context);
		Cursor c = db.database.query("TB_AM_Activity", null, "iHealthID=?", new String[] { "ann" }, null, null, null);
		assertEquals(2, c.getCount());
		c.moveToLast();
		assertEquals(100, c.getInt(c.getColumnIndex("Steps")));
		// SumCalorie runs the same way: 12 + 4 = 16.
		assertEquals(16, c.getInt(c.getColumnIndex("SumCalorie")));
		assertEquals(70, c.getInt(c.getColumnIndex("StepLength")));
		assertEquals(seconds(2024, 5, 1, 10, 10), c.getLong(c.getColumnIndex("MeasureTime")));
		assertEquals("AABBCCDDEEFF", c.getString(c.getColumnIndex("MechineDeviceID")));
		c.close();
		db.close();
	}

	@Test
	public void sleepNightBecomesJsonAndRows() throws Exception {
		// from 2024-05-01 23:55, three 5-minute slots: awake, light, deep
		byte[] night = { 24, 5, 1, 23, 55, 0, 1, 2 };
		// After the date and the 23:55 start, each byte is one 5-minute slot, so the slots fall at
		// 23:55, 00:00 and 00:05 the next day.
		JSONArray json = new JSONObject(DataHelper.parseSleepData(context, "ann", "AABBCCDDEEFF", night)).getJSONArray("sleep");
		assertEquals(3, json.length());
		assertEquals("2024-05-02 00:05:00", json.getJSONObject(2).getString("time"));

		LocalDatabase db = new LocalDatabase(context);
		Cursor c = db.database.query("TB_AM_Sleep", null, "iHealthID=?", new String[] { "ann" }, null, null, null);
		assertEquals(3, c.getCount());
		c.moveToLast();
		assertEquals(2, c.getInt(c.getColumnIndex("SleepLevel")));
		assertEquals(seconds(2024, 5, 2, 0, 5), c.getLong(c.getColumnIndex("MeasureTime")));
		// Every slot of one night shares a single TimeSectionId.
		c.moveToFirst();
		String night1 = c.getString(c.getColumnIndex("TimeSectionId"));
		c.moveToLast();
		assertEquals(night1, c.getString(c.getColumnIndex("TimeSectionId")));
		c.close();
		db.close();
	}

	@Test
	public void bandBoundToAnotherUserRefusesUntilRebound() {
		// An unbound band is claimed by its first user, and others are refused; bindDevice moves
		// the binding, after which the first user is refused.
		assertTrue(DataHelper.bindUser(context, "ann", "AABBCCDDEEFF"));
		assertFalse(DataHelper.bindUser(context, "bob", "AABBCCDDEEFF"));
		DataHelper.bindDevice(context, "bob", "AABBCCDDEEFF");
		assertTrue(DataHelper.bindUser(context, "bob", "AABBCCDDEEFF"));
		assertFalse(DataHelper.bindUser(context, "ann", "AABBCCDDEEFF"));
	}
}
