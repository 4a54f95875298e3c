package brivaza.androidAM.data;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import brivaza.androidAM.sync.LocalDatabase;

/**
 * Turns the history a band hands over into the JSON the observers get and rows of the local
 * store, and keeps which user each band is bound to.
 *
 * Byte layout of what the controls hand over (the reassembled payload of one day or one night;
 * numbers unsigned, two-byte numbers big-endian, times in the phone's time zone):
 * - activity, one day: year - 2000, month (1-12), day, step length in cm; then 6 bytes per
 *   stretch of the day: hour, minute (when the stretch ended), steps (2), calories in kcal (2).
 * - sleep, one night: year - 2000, month, day, hour, minute of the first slot; then 1 byte per
 *   5-minute slot: its sleep level (0 awake, 1 light, 2 deep).
 * A trailing part shorter than one entry is left out. The controls hand over chunks on threads of
 * their own, so the two parsers take turns.
 */
public final class DataHelper {

	// Both bands store under the family name; the callers do not say which one it was.
	private static final String MECHINE_TYPE = "AM3";

	/** Stores the day's stretches in TB_AM_Activity for user and gives {"activity": [...]}. */
	public static synchronized String parseActivityData(Context context, String user, int userId, String mac, byte[] datas) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2000 + (datas[0] & 0xFF), (datas[1] & 0xFF) - 1, datas[2] & 0xFF);
		int stepLength = datas[3] & 0xFF;
		int sumSteps = 0;
		int sumCalorie = 0;
		JSONArray list = new JSONArray();
		JSONObject result = new JSONObject();
		LocalDatabase db = new LocalDatabase(context);
		try {
			for (int i = 4; i + 6 <= datas.length; i += 6) {
				c.set(Calendar.HOUR_OF_DAY, datas[i] & 0xFF);
				c.set(Calendar.MINUTE, datas[i + 1] & 0xFF);
				long time = c.getTimeInMillis() / 1000L;
				int steps = (datas[i + 2] & 0xFF) << 8 | datas[i + 3] & 0xFF;
				int calorie = (datas[i + 4] & 0xFF) << 8 | datas[i + 5] & 0xFF;
				sumSteps += steps;
				sumCalorie += calorie;
				ContentValues values = row(user, mac, mac + "_" + userId + "_" + time, time);
				values.put("Calorie", (float) calorie);
				values.put("StepLength", stepLength);
				values.put("Steps", steps);
				values.put("SumCalorie", sumCalorie);
				values.put("SumSteps", sumSteps);
				db.database.insert("TB_AM_Activity", null, values);
				JSONObject item = new JSONObject();
				item.put("time", format(time));
				item.put("stepLength", String.valueOf(stepLength));
				item.put("steps", String.valueOf(steps));
				item.put("calorie", String.valueOf(calorie));
				item.put("sumSteps", String.valueOf(sumSteps));
				item.put("sumCalorie", String.valueOf(sumCalorie));
				list.put(item);
			}
			result.putOpt("activity", list);
		} catch (JSONException je) {
			je.printStackTrace();
		}
		db.close();
		return result.toString();
	}

	/** Stores the night's slots in TB_AM_Sleep for user and gives {"sleep": [...]}. */
	public static synchronized String parseSleepData(Context context, String user, String mac, byte[] datas) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(2000 + (datas[0] & 0xFF), (datas[1] & 0xFF) - 1, datas[2] & 0xFF, datas[3] & 0xFF, datas[4] & 0xFF);
		// One night of one band.
		String section = mac + "_" + c.getTimeInMillis() / 1000L;
		JSONArray list = new JSONArray();
		JSONObject result = new JSONObject();
		LocalDatabase db = new LocalDatabase(context);
		try {
			for (int i = 5; i < datas.length; i++) {
				long time = c.getTimeInMillis() / 1000L;
				ContentValues values = row(user, mac, section + "_" + (i - 5), time);
				values.put("SleepLevel", datas[i] & 0xFF);
				values.put("TimeSectionId", section);
				db.database.insert("TB_AM_Sleep", null, values);
				JSONObject item = new JSONObject();
				item.put("time", format(time));
				item.put("level", String.valueOf(datas[i] & 0xFF));
				list.put(item);
				c.add(Calendar.MINUTE, 5);
			}
			result.putOpt("sleep", list);
		} catch (JSONException je) {
			je.printStackTrace();
		}
		db.close();
		return result.toString();
	}

	/** Binds an unbound band to user; false when it is bound to another user. */
	public static boolean bindUser(Context context, String user, String mac) {
		SharedPreferences binds = context.getSharedPreferences("brivaza.sdk.bind", Context.MODE_PRIVATE);
		String owner = binds.getString(mac, null);
		if (owner != null && !owner.equals(user))
			return false;
		binds.edit().putString(mac, user).commit();
		return true;
	}

	/** The band is user's from now on, whoever had it (after a reset). */
	public static void bindDevice(Context context, String user, String mac) {
		context.getSharedPreferences("brivaza.sdk.bind", Context.MODE_PRIVATE).edit().putString(mac, user).commit();
	}

	// The columns TB_AM_Activity and TB_AM_Sleep share, for a new row measured at time (seconds).
	private static ContentValues row(String user, String mac, String dataId, long time) {
		long now = System.currentTimeMillis() / 1000L;
		ContentValues values = new ContentValues();
		values.put("ChangeType", 1);
		values.put("LastChangeTime", now);
		values.put("PhoneDataID", dataId);
		values.put("PhoneCreateTime", now);
		values.put("Lat", 0.0D);
		values.put("Lon", 0.0D);
		values.put("TimeZone", TimeZone.getDefault().getOffset(time * 1000L) / 3600000.0F);
		values.put("MeasureTime", time);
		values.put("MechineType", MECHINE_TYPE);
		values.put("MechineDeviceID", mac);
		values.put("iHealthID", user);
		return values;
	}

	private static String format(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time * 1000L));
	}
}
