/*
 * Runs ActivitySummarySync.syncAll against a test cloud server and checks what leaves the local
 * tables and what the cloud records. Each test starts a fresh server that knows the account and
 * stops it afterwards. consent stores an access token in shared preferences. The first test swaps
 * that token for a forged one to show that a refused upload leaves every row in place. Only the
 * synced account's rows are sent and deleted.
 */
package brivaza.androidAM.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import brivaza.androidAM.bluetooth.SdkHarness;
import brivaza.androidAM.cloud.UserAuthHelper;
import brivaza.androidAM.data.DataHelper;
import cloudstub.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {

	private static final String ANN = "ann@example.com";
	private final Context context = RuntimeEnvironment.getApplication();
	private CloudServer cloud;

	@Before
	public void startCloud() throws Exception {
		cloud = SdkHarness.cloud(ANN);
	}

	@After
	public void stopCloud() {
		cloud.stop();
	}

	/**
	 * Counts the account's rows through a fresh LocalDatabase, which is closed afterwards.
	 */
	private int rows(String table) {
		LocalDatabase db = new LocalDatabase(context);
		int n = db.database.query(table, null, "iHealthID=?", new String[] { ANN }, null, null, null).getCount();
		db.close();
		return n;
	}

	@Test
	public void rowsAreDeletedOnlyWhenTheCloudAccepts() throws Exception {
		SdkHarness.consent(context, ANN);
		// The token that consent stored, kept so it can be restored after the forged run.
		String good = context.getSharedPreferences("brivaza.sdk.author", Context.MODE_PRIVATE).getString("accessToken", "");
		// For the account: one activity stretch of 50 steps and two sleep slots.
		DataHelper.parseActivityData(context, ANN, 0, "AABBCCDDEEFF", new byte[] { 24, 5, 1, 70, 10, 5, 0, 50, 0, 2 });
		DataHelper.parseSleepData(context, ANN, "AABBCCDDEEFF", new byte[] { 24, 5, 1, 23, 55, 1, 2 });
		ActivitySummaryRecord summary = new ActivitySummaryRecord();
		summary.setIHealthId(ANN);
		summary.setSteps(900);
		LocalDatabase db = new LocalDatabase(context);
		db.insert("TB_AM_ActivitySummary", summary);
		// nothing in the SDK writes the two report tables; rows there go up all the same
		for (String table : new String[] { "TB_AM_ActivityReport", "TB_AM_SleepReport" }) {
			ContentValues row = new ContentValues();
			row.put("iHealthID", ANN);
			row.put("MeasureTime", 1700000000L);
			db.database.insert(table, null, row);
		}
		db.close();
		// The same record under a second account, whose row must survive the sync.
		DataHelper.parseActivityData(context, "bob", 0, "AABBCCDDEEFF", new byte[] { 24, 5, 1, 70, 10, 5, 0, 50, 0, 2 });

		// With a forged token the cloud refuses, so every table keeps its rows and no activity
		// upload is recorded.
		UserAuthHelper.saveUserInfo(context, null, "forged", null, null, null, null, null);
		new ActivitySummarySync(context, ANN).syncAll();
		assertEquals(1, rows("TB_AM_Activity"));
		assertEquals(2, rows("TB_AM_Sleep"));
		assertEquals(1, rows("TB_AM_SleepReport"));
		assertNull(cloud.uploads(ANN, "Activity"));

		// With the real token back, all five tables are emptied for the account, and the cloud
		// holds each row as it was stored.
		UserAuthHelper.saveUserInfo(context, null, good, null, null, null, null, null);
		new ActivitySummarySync(context, ANN).syncAll();
		assertEquals(0, rows("TB_AM_Activity"));
		assertEquals(0, rows("TB_AM_Sleep"));
		assertEquals(0, rows("TB_AM_SleepReport") + rows("TB_AM_ActivityReport") + rows("TB_AM_ActivitySummary"));
		assertEquals(2, cloud.uploads(ANN, "Sleep").length());
		assertEquals(50, cloud.uploads(ANN, "Activity").getJSONObject(0).getInt("Steps"));
		assertEquals(900, cloud.uploads(ANN, "ActivitySummary").getJSONObject(0).getInt("Steps"));
		assertEquals(1700000000L, cloud.uploads(ANN, "ActivityReport").getJSONObject(0).getLong("MeasureTime"));
		assertEquals(1700000000L, cloud.uploads(ANN, "SleepReport").getJSONObject(0).getLong("MeasureTime"));
		// Bob's rows were not his to send
		db = new LocalDatabase(context);
		// The second account's row is still there.
		assertEquals(1, db.database.query("TB_AM_Activity", null, "iHealthID=?", new String[] { "bob" }, null, null, null).getCount());
		db.close();
	}

	@Test
	public void aRowStoredWhileAnUploadIsUnderWayStaysForTheNext() throws Exception {
		SdkHarness.consent(context, ANN);
		DataHelper.parseActivityData(context, ANN, 0, "AABBCCDDEEFF", new byte[] { 24, 5, 1, 70, 10, 5, 0, 50, 0, 2 });
		// duringUpload runs while the cloud handles the first upload and stores a second day's
		// stretch of 60 steps in the middle of the sync.
		cloud.duringUpload = () -> DataHelper.parseActivityData(context, ANN, 0, "AABBCCDDEEFF", new byte[] { 24, 5, 2, 70, 10, 5, 0, 60, 0, 2 });
		new ActivitySummarySync(context, ANN).syncAll();
		// Only the row that existed when the upload began was sent and deleted; the new one stays.
		assertEquals(1, cloud.uploads(ANN, "Activity").length());
		assertEquals(1, rows("TB_AM_Activity"));
		new ActivitySummarySync(context, ANN).syncAll();
		// The next sync sends the new row as the second activity upload.
		assertEquals(60, cloud.uploads(ANN, "Activity").getJSONObject(1).getInt("Steps"));
	}
}
