/*
 * Turns each kind of sync record into JSON rows and posts them as one upload request per call.
 * Each public method builds a JSONArray: row adds the shared SyncRecord columns, the method adds
 * the table's own keys, and upload wraps the array with credentials, device id and table name. The
 * answer's ResultCode is handed back in an UploadResult. No state is kept between calls apart from
 * the context.
 */
package brivaza.androidAM.sync;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import brivaza.androidAM.net.ApiConfig;
import brivaza.androidAM.net.DeviceIdHelper;
import brivaza.androidAM.net.HttpsClient;

/**
 * Sends one table's rows of a user to the cloud: a POST to host + API_PATH + "upload" with
 * username, access_token, device_id, table (the name without "TB_AM_") and data (the rows as a
 * JSON array of objects keyed by the column names). The cloud answers {"ResultCode": "..."};
 * "100" means it kept the rows. Network failures are thrown.
 */
public final class UploadClient {

	/**
	 * Used only to look up the device id sent with each upload.
	 */
	private final Context context;

	public UploadClient(Context context) {
		this.context = context;
	}

	/**
	 * Sends every record in one request; an empty list still posts, with data "[]".
	 */
	public UploadResult uploadActivities(String email, String token, ArrayList<ActivityRecord> records, String host) throws JSONException {
		JSONArray rows = new JSONArray();
		for (ActivityRecord r : records) {
			JSONObject row = row(r);
			row.put("Calorie", r.getCalorie());
			row.put("StepLength", r.getStepLength());
			row.put("Steps", r.getSteps());
			row.put("SumCalorie", r.getSumCalorie());
			row.put("SumSteps", r.getSumSteps());
			row.put("MeasureTime", r.getMeasureTime());
			rows.put(row);
		}
		return upload("Activity", email, token, rows, host);
	}

	public UploadResult uploadActivityReports(String email, String token, ArrayList<ActivityReportRecord> records, String host) throws JSONException {
		JSONArray rows = new JSONArray();
		for (ActivityReportRecord r : records) {
			JSONObject row = row(r);
			row.put("Calorie", r.getCalorie());
			row.put("StepLength", r.getStepLength());
			row.put("Steps", r.getSteps());
			row.put("PlanSteps", r.getPlanSteps());
			row.put("PlanCalorie", r.getPlanCalorie());
			row.put("City", r.getCity());
			row.put("Weather", r.getWeather());
			row.put("Comment", r.getComment());
			row.put("MeasureTime", r.getMeasureTime());
			rows.put(row);
		}
		return upload("ActivityReport", email, token, rows, host);
	}

	public UploadResult uploadSleeps(String email, String token, ArrayList<SleepRecord> records, String host) throws JSONException {
		JSONArray rows = new JSONArray();
		for (SleepRecord r : records) {
			JSONObject row = row(r);
			row.put("SleepLevel", r.getSleepLevel());
			row.put("TimeSectionId", r.getTimeSectionId());
			row.put("MeasureTime", r.getMeasureTime());
			rows.put(row);
		}
		return upload("Sleep", email, token, rows, host);
	}

	public UploadResult uploadSleepReports(String email, String token, ArrayList<SleepReportRecord> records, String host) throws JSONException {
		JSONArray rows = new JSONArray();
		for (SleepReportRecord r : records) {
			JSONObject row = row(r);
			row.put("Awake", r.getAwake());
			row.put("DeepSleep", r.getDeepSleep());
			row.put("FallSleep", r.getFallSleep());
			row.put("Sleep", r.getSleep());
			row.put("AwakenTimes", r.getAwakenTimes());
			row.put("SleepStartTime", r.getSleepStartTime());
			row.put("SleepEndTime", r.getSleepEndTime());
			row.put("TimeSectionId", r.getTimeSectionId());
			row.put("City", r.getCity());
			row.put("Weather", r.getWeather());
			row.put("Comment", r.getComment());
			row.put("Nap", r.getNap());
			row.put("Mood", r.getMood());
			row.put("Activity", r.getActivity());
			row.put("MeasureTime", r.getMeasureTime());
			rows.put(row);
		}
		return upload("SleepReport", email, token, rows, host);
	}

	/**
	 * Unlike the other four tables, summary rows carry no MeasureTime key.
	 */
	public UploadResult uploadActivitySummaries(String email, String token, ArrayList<ActivitySummaryRecord> records, String host) throws JSONException {
		JSONArray rows = new JSONArray();
		for (ActivitySummaryRecord r : records) {
			JSONObject row = row(r);
			row.put("SpendMinutes", r.getSpendMinutes());
			row.put("Steps", r.getSteps());
			row.put("Distance", r.getDistance());
			row.put("Calorie", r.getCalorie());
			row.put("City", r.getCity());
			row.put("Weather", r.getWeather());
			row.put("Comment", r.getComment());
			rows.put(row);
		}
		return upload("ActivitySummary", email, token, rows, host);
	}

	// The columns all five tables share.
	private static JSONObject row(SyncRecord r) throws JSONException {
		// Runs before the table-specific puts for each record. A null String here, such as an
		// unset phoneDataId, removes the key, so the row simply lacks that column.
		JSONObject row = new JSONObject();
		row.put("ChangeType", r.getChangeType());
		row.put("LastChangeTime", r.getLastChangeTime());
		row.put("PhoneDataID", r.getPhoneDataId());
		row.put("PhoneCreateTime", r.getPhoneCreateTime());
		row.put("Lat", r.getLat());
		row.put("Lon", r.getLon());
		row.put("TimeZone", r.getTimeZone());
		row.put("MechineType", r.getMechineType());
		row.put("MechineDeviceID", r.getMechineDeviceId());
		row.put("iHealthID", r.getIHealthId());
		return row;
	}

	/**
	 * table is the name without the "TB_AM_" prefix, such as "SleepReport", and email goes out as
	 * username.
	 */
	private UploadResult upload(String table, String email, String token, JSONArray rows, String host) throws JSONException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", email);
		params.put("access_token", token);
		// A new helper is made on every call, so the id is read afresh for each upload.
		params.put("device_id", new DeviceIdHelper(context).getDeviceId());
		params.put("table", table);
		params.put("data", rows.toString());
		String answer = new HttpsClient().httpsPost(host + ApiConfig.API_PATH + "upload", params, "UTF-8");
		// new JSONObject throws JSONException if the answer is not a JSON object, and getString
		// throws if ResultCode is missing; either way no UploadResult is made. Any other code, not
		// just "100", is returned as is, so callers must compare it themselves.
		return new UploadResult(new JSONObject(answer).getString("ResultCode"));
	}
}
