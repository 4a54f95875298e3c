package brivaza.androidAM.sync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The SDK's local store: the five TB_AM_* tables that UploadTask sends to the cloud. Each row
 * belongs to the user in its iHealthID column. The database opens with the helper, and the
 * caller closes it.
 */
public final class LocalDatabase extends SQLiteOpenHelper {

	// Columns every table has: how the row changed, its phone-side id and times, where and for whom.
	private static final String COMMON = "ChangeType INTEGER, LastChangeTime INTEGER, PhoneDataID TEXT, "
			+ "PhoneCreateTime INTEGER, Lat REAL, Lon REAL, TimeZone REAL, "
			+ "MechineType TEXT, MechineDeviceID TEXT, iHealthID TEXT";

	public SQLiteDatabase database;

	public LocalDatabase(Context context) {
		super(context, "brivaza_am.db", null, 1);
		database = getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE TB_AM_Activity (" + COMMON + ", Calorie REAL, StepLength INTEGER, "
				+ "Steps INTEGER, SumCalorie INTEGER, SumSteps INTEGER, MeasureTime INTEGER)");
		db.execSQL("CREATE TABLE TB_AM_ActivityReport (" + COMMON + ", Calorie REAL, StepLength INTEGER, "
				+ "Steps INTEGER, PlanSteps INTEGER, PlanCalorie REAL, City TEXT, Weather TEXT, Comment TEXT, "
				+ "MeasureTime INTEGER)");
		db.execSQL("CREATE TABLE TB_AM_Sleep (" + COMMON + ", SleepLevel INTEGER, TimeSectionId TEXT, "
				+ "MeasureTime INTEGER)");
		db.execSQL("CREATE TABLE TB_AM_SleepReport (" + COMMON + ", Awake INTEGER, DeepSleep INTEGER, "
				+ "FallSleep INTEGER, Sleep INTEGER, AwakenTimes INTEGER, SleepStartTime INTEGER, "
				+ "SleepEndTime INTEGER, TimeSectionId TEXT, City TEXT, Weather TEXT, Comment TEXT, Nap INTEGER, "
				+ "Mood INTEGER, Activity INTEGER, MeasureTime INTEGER)");
		db.execSQL("CREATE TABLE TB_AM_ActivitySummary (" + COMMON + ", SpendMinutes INTEGER, Steps INTEGER, "
				+ "Distance INTEGER, Calorie REAL, City TEXT, Weather TEXT, Comment TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only version 1 exists.
	}

	/** All rows of the table matching where (null: every row), all columns when columns is null. */
	public Cursor query(String table, String[] columns, String where) {
		return database.query(table, columns, where, null, null, null, null);
	}

	/** True when at least one row went. */
	public Boolean delete(String table, String where, String... whereArgs) {
		return Boolean.valueOf(database.delete(table, where, whereArgs) > 0);
	}

	/** Stores one workout summary the band reported. */
	public void insert(String table, ActivitySummaryRecord record) {
		ContentValues values = new ContentValues();
		values.put("ChangeType", record.getChangeType());
		values.put("LastChangeTime", record.getLastChangeTime());
		values.put("PhoneDataID", record.getPhoneDataId());
		values.put("PhoneCreateTime", record.getPhoneCreateTime());
		values.put("Lat", record.getLat());
		values.put("Lon", record.getLon());
		values.put("TimeZone", record.getTimeZone());
		values.put("SpendMinutes", record.getSpendMinutes());
		values.put("Steps", record.getSteps());
		values.put("Distance", record.getDistance());
		values.put("Calorie", record.getCalorie());
		values.put("City", record.getCity());
		values.put("Weather", record.getWeather());
		values.put("Comment", record.getComment());
		values.put("MechineType", record.getMechineType());
		values.put("MechineDeviceID", record.getMechineDeviceId());
		values.put("iHealthID", record.getIHealthId());
		database.insert(table, null, values);
	}
}
