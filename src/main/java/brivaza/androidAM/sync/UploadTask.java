/*
 * Runs as a timer task that sends the signed-in user's locally stored records to the server and
 * removes the ones the server accepts. run handles five tables in a fixed order: activity records,
 * activity reports, sleep records, sleep reports and activity summaries. For each table it selects
 * the rows whose iHealthID equals the manager's email and copies them into record objects, noting
 * the highest rowid. It then closes the database and sends the list through UploadClient. Only
 * when the reply code is "100" does it delete that email's rows up to the noted rowid.
 */
package brivaza.androidAM.sync;

import android.database.Cursor;
import android.database.DatabaseUtils;

import java.util.ArrayList;
import java.util.TimerTask;

final class UploadTask extends TimerTask {

	/**
	 * Shared manager whose context, email, accessToken and host are read at the moment each step
	 * needs them, so the task sees what the fields hold then rather than values taken at
	 * construction.
	 */
	private DataSyncManager manager;

	// The rowid comes first, so that only the rows read are deleted after their upload.
	private static final String[] ROW_AND_COLUMNS = { "rowid", "*" };

	UploadTask(DataSyncManager manager){
		this.manager = manager;
	}

	/**
	 * All five blocks below take the same steps on their own LocalDatabase instances: query, map,
	 * close, upload, and delete on success. The query's handle is closed before the upload begins,
	 * and a separate instance is opened only for the delete. An upload that fails or throws leaves
	 * its rows in place for a later run and does not stop the remaining tables.
	 */
	@Override
	public final void run() {
		// Reused by all five blocks; each block sets it to false before its upload, so a result
		// from an earlier table never carries over into a later one.
		boolean isExecuteSuccess;
		//上传ActivityRecord数据
		LocalDatabase   dbAMDB         = new LocalDatabase(manager.context);
		Cursor          cursor         = dbAMDB.query("TB_AM_Activity",ROW_AND_COLUMNS,"iHealthID=" + DatabaseUtils.sqlEscapeString(String.valueOf(manager.email)));
		ArrayList<ActivityRecord> activityRecords = null;
		// Starts at 0, below the rowids SQLite normally assigns, so the first row read raises it.
		long lastActivityRow = 0;
		// Moves to the first row; the loop then reads getCount() rows, calling moveToNext after
		// each, so every matched row is visited once.
		cursor.moveToFirst();
		if (cursor.getCount() > 0) {
			activityRecords = new ArrayList<ActivityRecord>();
			for (int i = 0; i < cursor.getCount(); i++) {
				ActivityRecord activityRecord = new ActivityRecord();
				// Columns are found by name, so the mapping does not depend on column order; only
				// column 0 is read by position, because it is the rowid.
				activityRecord.setChangeType(cursor.getInt(cursor.getColumnIndex("ChangeType")));
				activityRecord.setLastChangeTime(cursor.getLong(cursor.getColumnIndex("LastChangeTime")));
				activityRecord.setPhoneDataId(cursor.getString(cursor.getColumnIndex("PhoneDataID")));
				activityRecord.setPhoneCreateTime(cursor.getLong(cursor.getColumnIndex("PhoneCreateTime")));
				activityRecord.setLat(cursor.getFloat(cursor.getColumnIndex("Lat")));
				activityRecord.setLon(cursor.getFloat(cursor.getColumnIndex("Lon")));
				activityRecord.setTimeZone(cursor.getFloat(cursor.getColumnIndex("TimeZone")));
				activityRecord.setCalorie(cursor.getFloat(cursor.getColumnIndex("Calorie")));
				activityRecord.setStepLength(cursor.getInt(cursor.getColumnIndex("StepLength")));
				activityRecord.setSteps(cursor.getInt(cursor.getColumnIndex("Steps")));
				activityRecord.setSumCalorie(cursor.getInt(cursor.getColumnIndex("SumCalorie")));
				activityRecord.setSumSteps(cursor.getInt(cursor.getColumnIndex("SumSteps")));
				activityRecord.setMeasureTime(cursor.getLong(cursor.getColumnIndex("MeasureTime")));
				activityRecord.setMechineType(cursor.getString(cursor.getColumnIndex("MechineType")));
				activityRecord.setMechineDeviceId(cursor.getString(cursor.getColumnIndex("MechineDeviceID")));
				activityRecord.setIHealthId(cursor.getString(cursor.getColumnIndex("iHealthID")));
				activityRecords.add(activityRecord);
				// Column 0 is the rowid. Keeping the maximum rather than the last value still
				// works if rows come back out of rowid order: rows 4, 9, 6 give 9.
				lastActivityRow = Math.max(lastActivityRow, cursor.getLong(0));
				cursor.moveToNext();
			}
			// The cursor is closed before its database; the raw handle is closed and cleared only
			// if it is open, and LocalDatabase.close() is called after that.
			cursor.close();
			if(dbAMDB.database!=null && dbAMDB.database.isOpen()){
				dbAMDB.database.close();
				dbAMDB.database = null;
			}
			dbAMDB.close();
		}else{
			// No matching rows: the same resources are closed in the same order and the list stays
			// null.
			cursor.close();
			if(dbAMDB.database!=null && dbAMDB.database.isOpen()){
				dbAMDB.database.close();
				dbAMDB.database = null;
			}
			dbAMDB.close();
		}
		// A null list means the query found nothing, so no request is made for this table.
		if(activityRecords == null){    //如果为null,不进行上传
			
		}
		else if(activityRecords != null && activityRecords.size() > 0){  //判断等于0的时候不上传
			// Starts false so that an exception from the client or from reading the reply leaves
			// the rows undeleted.
			isExecuteSuccess =false;
			//上传数据
			try{
				UploadClient  updateDataClient = new UploadClient(manager.context);
				// Sends the whole list in one call, using the email, access token and host the
				// manager holds at this point.
				UploadResult  retInfo = updateDataClient.uploadActivities(manager.email,manager.accessToken,activityRecords,manager.host);     //调用uploadActivities方法上传数据
				// Only the code "100" counts as success; any other code, and a null code, give
				// false. Comparing from the literal keeps a null code from throwing, while a null
				// reply throws NullPointerException and is caught below.
				if("100".equals(retInfo.getCode())){  //=100
					isExecuteSuccess = true;				
				}else{
					isExecuteSuccess = false;
				}
			}
			catch(Exception e){
				// The error is only printed; the rows stay in the table and the task goes on to
				// the activity reports.
				e.printStackTrace();
			}
			//数据库操作
			if(isExecuteSuccess){
				// A new instance is needed because the one used for the query has already been
				// closed.
				LocalDatabase owdb = new LocalDatabase(manager.context);
				// Removes the rows of this email that were read, matched with the same escaped
				// value used by the query; rows stored since stay. The Boolean result is not acted on.
				owdb.delete("TB_AM_Activity","iHealthID = " + DatabaseUtils.sqlEscapeString(String.valueOf(manager.email)) + " AND rowid <= ?", String.valueOf(lastActivityRow));
				// The same close order as after the query: raw handle if open, then the helper.
				if (owdb.database!=null && owdb.database.isOpen()) {
					owdb.database.close();
					owdb.database = null;
				}
				owdb.close();
			}
			
		}
		
		//上传ActivityReport数据
		LocalDatabase   dbAMDB1         = new LocalDatabase(manager.context);
		// Second pass, with the same steps as the activity pass but over TB_AM_ActivityReport, and
		// with its own cursor, database instance and rowid bound.
		Cursor          cursor1         = dbAMDB1.query("TB_AM_ActivityReport",ROW_AND_COLUMNS,"iHealthID=" + DatabaseUtils.sqlEscapeString(String.valueOf(manager.email)));        

		ArrayList<ActivityReportRecord> activityReportRecords = null;
		// Kept apart from lastActivityRow because rowids are counted per table; the activity bound
		// says nothing about this table's rows.
		long lastActivityReportRow = 0;
		cursor1.moveToFirst();
		if (cursor1.getCount() > 0) {
			activityReportRecords = new ArrayList<ActivityReportRecord>();
			for (int i = 0; i < cursor1.getCount(); i++) {
				ActivityReportRecord activityReportRecord = new ActivityReportRecord();
				activityReportRecord.setChangeType(cursor1.getInt(cursor1.getColumnIndex("ChangeType")));
				activityReportRecord.setLastChangeTime(cursor1.getLong(cursor1.getColumnIndex("LastChangeTime")));
				activityReportRecord.setPhoneDataId(cursor1.getString(cursor1.getColumnIndex("PhoneDataID")));
				activityReportRecord.setPhoneCreateTime(cursor1.getLong(cursor1.getColumnIndex("PhoneCreateTime")));
				activityReportRecord.setLat(cursor1.getFloat(cursor1.getColumnIndex("Lat")));
				activityReportRecord.setLon(cursor1.getFloat(cursor1.getColumnIndex("Lon")));
				activityReportRecord.setTimeZone(cursor1.getFloat(cursor1.getColumnIndex("TimeZone")));
				activityReportRecord.setCalorie(cursor1.getFloat(cursor1.getColumnIndex("Calorie")));
				activityReportRecord.setStepLength(cursor1.getInt(cursor1.getColumnIndex("StepLength")));
				activityReportRecord.setSteps(cursor1.getInt(cursor1.getColumnIndex("Steps")));
				// Report rows carry the PlanSteps, PlanCalorie, City, Weather and Comment columns,
				// which are not read for plain activity rows.
				activityReportRecord.setPlanSteps(cursor1.getInt(cursor1.getColumnIndex("PlanSteps")));	
				activityReportRecord.setPlanCalorie(cursor1.getFloat(cursor1.getColumnIndex("PlanCalorie")));
				activityReportRecord.setCity(cursor1.getString(cursor1.getColumnIndex("City")));
				activityReportRecord.setWeather(cursor1.getString(cursor1.getColumnIndex("Weather")));
				activityReportRecord.setComment(cursor1.getString(cursor1.getColumnIndex("Comment")));
				activityReportRecord.setMeasureTime(cursor1.getLong(cursor1.getColumnIndex("MeasureTime")));	
				activityReportRecord.setMechineType(cursor1.getString(cursor1.getColumnIndex("MechineType")));			
				activityReportRecord.setMechineDeviceId(cursor1.getString(cursor1.getColumnIndex("MechineDeviceID")));
				activityReportRecord.setIHealthId(cursor1.getString(cursor1.getColumnIndex("iHealthID")));
				activityReportRecords.add(activityReportRecord);
				// Same running maximum: for report rowids 2 and 5, the later delete covers rowid
				// <= 5 for this email.
				lastActivityReportRow = Math.max(lastActivityReportRow, cursor1.getLong(0));
				cursor1.moveToNext();
			}
			cursor1.close();
			if(dbAMDB1.database!=null && dbAMDB1.database.isOpen()){
				dbAMDB1.database.close();
				dbAMDB1.database = null;
			}
			dbAMDB1.close();
		}else{
			cursor1.close();
			if(dbAMDB1.database!=null && dbAMDB1.database.isOpen()){
				dbAMDB1.database.close();
				dbAMDB1.database = null;
			}
			dbAMDB1.close();
		}
		if(activityReportRecords == null){
			
		}
		else if(activityReportRecords != null && activityReportRecords.size() > 0){  //判断等于0的时候不上传	
			// Reset here so that a true left by the activity upload cannot cause this table's rows
			// to be deleted when this upload throws.
			isExecuteSuccess = false;
			try {
				UploadClient  updateDataClient = new UploadClient(manager.context);
				// uploadActivityReports is judged by the same "100" check as the activity upload.
				UploadResult  retInfo = updateDataClient.uploadActivityReports(manager.email,manager.accessToken,activityReportRecords,manager.host);
				if ("100".equals(retInfo.getCode())){
					isExecuteSuccess = true;
				}else{
					isExecuteSuccess = false;
				}
				
			} catch (Exception e){
				e.printStackTrace();
			}	
			//数据库操作
			if(isExecuteSuccess){		
				LocalDatabase owdb = new LocalDatabase(manager.context);
				// Rows stored for this email after the query normally get higher rowids, so they
				// survive for the next run.
				owdb.delete("TB_AM_ActivityReport","iHealthID = " + DatabaseUtils.sqlEscapeString(String.valueOf(manager.email)) + " AND rowid <= ?", String.valueOf(lastActivityReportRow));		
				if (owdb.database!=null && owdb.database.isOpen()) {
					owdb.database.close();
					owdb.database = null;
				}
				owdb.close();
			}
		}
		
		//上传SleepRecord数据
		LocalDatabase   dbAMDB2         = new LocalDatabase(manager.context);
		// Third pass, over TB_AM_Sleep; sleep rows map SleepLevel and TimeSectionId in place of
		// the calorie and step columns.
		Cursor          cursor2         = dbAMDB2.query("TB_AM_Sleep",ROW_AND_COLUMNS,"iHealthID=" + DatabaseUtils.sqlEscapeString(String.valueOf(manager.email)));         

		ArrayList<SleepRecord> sleepRecords = null;
		// Rowid bound for TB_AM_Sleep only.
		long lastSleepRow = 0;
		cursor2.moveToFirst();
		if (cursor2.getCount() > 0) {
			sleepRecords = new ArrayList<SleepRecord>();
			for (int i = 0; i < cursor2.getCount(); i++) {
				SleepRecord sleepRecord = new SleepRecord();
				sleepRecord.setChangeType(cursor2.getInt(cursor2.getColumnIndex("ChangeType")));
				sleepRecord.setLastChangeTime(cursor2.getLong(cursor2.getColumnIndex("LastChangeTime")));
				sleepRecord.setPhoneDataId(cursor2.getString(cursor2.getColumnIndex("PhoneDataID")));
				sleepRecord.setPhoneCreateTime(cursor2.getLong(cursor2.getColumnIndex("PhoneCreateTime")));
				sleepRecord.setLat(cursor2.getFloat(cursor2.getColumnIndex("Lat")));
				sleepRecord.setLon(cursor2.getFloat(cursor2.getColumnIndex("Lon")));
				sleepRecord.setTimeZone(cursor2.getFloat(cursor2.getColumnIndex("TimeZone")));
				sleepRecord.setSleepLevel(cursor2.getInt(cursor2.getColumnIndex("SleepLevel")));
				sleepRecord.setTimeSectionId(cursor2.getString(cursor2.getColumnIndex("TimeSectionId")));
				sleepRecord.setMeasureTime(cursor2.getLong((cursor2.getColumnIndex("MeasureTime"))));	
				sleepRecord.setMechineType(cursor2.getString(cursor2.getColumnIndex("MechineType")));			
				sleepRecord.setMechineDeviceId(cursor2.getString(cursor2.getColumnIndex("MechineDeviceID")));
				sleepRecord.setIHealthId(cursor2.getString(cursor2.getColumnIndex("iHealthID")));
				sleepRecords.add(sleepRecord);
				// Running maximum of the sleep rowids read, used as the upper bound for the
				// delete.
				lastSleepRow = Math.max(lastSleepRow, cursor2.getLong(0));
				cursor2.moveToNext();
			}
			cursor2.close();
			if(dbAMDB2.database!=null && dbAMDB2.database.isOpen()){
				dbAMDB2.database.close();
				dbAMDB2.database = null;
			}
			dbAMDB2.close();
		}else{
			cursor2.close();
			if(dbAMDB2.database!=null && dbAMDB2.database.isOpen()){
				dbAMDB2.database.close();
				dbAMDB2.database = null;
			}
			dbAMDB2.close();
		}
		if(sleepRecords == null){
			
		}
		else if(sleepRecords != null && sleepRecords.size() > 0){  //判断等于0的时候不上传	
			// Cleared so that a success from the report upload cannot carry into this block.
			isExecuteSuccess = false;
			try {
				UploadClient  updateDataClient = new UploadClient(manager.context);
				// uploadSleeps sends the sleep list; its reply is checked the same way as the
				// others.
				UploadResult  retInfo = updateDataClient.uploadSleeps(manager.email,manager.accessToken,sleepRecords,manager.host);
				if ("100".equals(retInfo.getCode())){
					isExecuteSuccess = true;
				}else{
					isExecuteSuccess = false;
				}
			} catch (Exception e){
				e.printStackTrace();
			}	
			//数据库操作
			if(isExecuteSuccess){	
				LocalDatabase SleepRecorddb = new LocalDatabase(manager.context);
				// The iHealthID condition limits the delete to this email, so other users' rows in
				// the table are not removed, whatever rowid they have.
				SleepRecorddb.delete("TB_AM_Sleep","iHealthID = " + DatabaseUtils.sqlEscapeString(String.valueOf(manager.email)) + " AND rowid <= ?", String.valueOf(lastSleepRow));
				if (SleepRecorddb.database!=null && SleepRecorddb.database.isOpen()) {
					SleepRecorddb.database.close();
					SleepRecorddb.database = null;
				}
				SleepRecorddb.close();
			}
		}
		
		//上传SleepReport数据
		LocalDatabase   dbAMDB3         = new LocalDatabase(manager.context);
		// Fourth pass, over TB_AM_SleepReport; this mapping adds the Awake, DeepSleep, FallSleep,
		// Sleep and AwakenTimes counts, the start and end times, and the Nap, Mood and Activity
		// values.
		Cursor          cursor3         = dbAMDB3.query("TB_AM_SleepReport",ROW_AND_COLUMNS,"iHealthID=" + DatabaseUtils.sqlEscapeString(String.valueOf(manager.email)));       

		ArrayList<SleepReportRecord> sleepReportRecords = null;
		long lastSleepReportRow = 0;
		cursor3.moveToFirst();
		if (cursor3.getCount() > 0) {
			sleepReportRecords = new ArrayList<SleepReportRecord>();
			for (int i = 0; i < cursor3.getCount(); i++) {
				SleepReportRecord sleepReportRecord = new SleepReportRecord();
				sleepReportRecord.setChangeType(cursor3.getInt(cursor3.getColumnIndex("ChangeType")));	
				sleepReportRecord.setLastChangeTime(cursor3.getLong(cursor3.getColumnIndex("LastChangeTime")));
				sleepReportRecord.setPhoneDataId(cursor3.getString(cursor3.getColumnIndex("PhoneDataID")));	
				sleepReportRecord.setPhoneCreateTime(cursor3.getLong(cursor3.getColumnIndex("PhoneCreateTime")));  
				sleepReportRecord.setLat(cursor3.getFloat(cursor3.getColumnIndex("Lat")));
				sleepReportRecord.setLon(cursor3.getFloat(cursor3.getColumnIndex("Lon")));
				sleepReportRecord.setTimeZone(cursor3.getFloat(cursor3.getColumnIndex("TimeZone")));
				sleepReportRecord.setAwake(cursor3.getInt(cursor3.getColumnIndex("Awake")));
				sleepReportRecord.setDeepSleep(cursor3.getInt(cursor3.getColumnIndex("DeepSleep")));
				sleepReportRecord.setFallSleep(cursor3.getInt(cursor3.getColumnIndex("FallSleep")));
				sleepReportRecord.setSleep(cursor3.getInt(cursor3.getColumnIndex("Sleep")));
				sleepReportRecord.setAwakenTimes(cursor3.getInt(cursor3.getColumnIndex("AwakenTimes")));
				// SleepStartTime and SleepEndTime are read as long, like the other time columns.
				sleepReportRecord.setSleepStartTime(cursor3.getLong(cursor3.getColumnIndex("SleepStartTime")));
				sleepReportRecord.setSleepEndTime(cursor3.getLong(cursor3.getColumnIndex("SleepEndTime")));
				sleepReportRecord.setTimeSectionId(cursor3.getString(cursor3.getColumnIndex("TimeSectionId"))); 	
				sleepReportRecord.setCity(cursor3.getString(cursor3.getColumnIndex("City")));
				sleepReportRecord.setWeather(cursor3.getString(cursor3.getColumnIndex("Weather")));
				sleepReportRecord.setComment(cursor3.getString(cursor3.getColumnIndex("Comment")));
				sleepReportRecord.setNap(cursor3.getInt(cursor3.getColumnIndex("Nap")));   
				sleepReportRecord.setMood(cursor3.getInt(cursor3.getColumnIndex("Mood")));    
				sleepReportRecord.setActivity(cursor3.getInt(cursor3.getColumnIndex("Activity")));
				sleepReportRecord.setMeasureTime(cursor3.getLong(cursor3.getColumnIndex("MeasureTime")));	
				sleepReportRecord.setMechineType(cursor3.getString(cursor3.getColumnIndex("MechineType")));			
				sleepReportRecord.setMechineDeviceId(cursor3.getString(cursor3.getColumnIndex("MechineDeviceID")));
				sleepReportRecord.setIHealthId(cursor3.getString(cursor3.getColumnIndex("iHealthID")));
				sleepReportRecords.add(sleepReportRecord);
				// Bound for the sleep report delete, taken from column 0 as in the other passes.
				lastSleepReportRow = Math.max(lastSleepReportRow, cursor3.getLong(0));
				cursor3.moveToNext();
			}
			cursor3.close();
			
			if(dbAMDB3.database!=null && dbAMDB3.database.isOpen()){
				dbAMDB3.database.close();
				dbAMDB3.database = null;
			}
			dbAMDB3.close();
		}else{
			cursor3.close();
			if(dbAMDB3.database!=null && dbAMDB3.database.isOpen()){
				dbAMDB3.database.close();
				dbAMDB3.database = null;
			}
			dbAMDB3.close();
		}
		if(sleepReportRecords == null){	
		}
		else if(sleepReportRecords != null && sleepReportRecords.size() > 0){  //判断等于0的时候不上传	
			// Reset before the upload so that a thrown exception leaves these rows in place.
			isExecuteSuccess = false;
			try {
				UploadClient  updateDataClient = new UploadClient(manager.context);
				// uploadSleepReports carries the widest record type; success is again only the
				// "100" code.
				UploadResult  retInfo = updateDataClient.uploadSleepReports(manager.email,manager.accessToken,sleepReportRecords,manager.host);
				if ("100".equals(retInfo.getCode())){
					isExecuteSuccess = true;
				}else{
					isExecuteSuccess = false;
				}
			} catch (Exception e){
				e.printStackTrace();
			}	
			//数据库操作
			if(isExecuteSuccess){	
				LocalDatabase SleepReportdb = new LocalDatabase(manager.context);
				// Removes this email's sleep report rows up to lastSleepReportRow once the server
				// has accepted them.
				SleepReportdb.delete("TB_AM_SleepReport","iHealthID = " + DatabaseUtils.sqlEscapeString(String.valueOf(manager.email)) + " AND rowid <= ?", String.valueOf(lastSleepReportRow));
				if (SleepReportdb.database!=null && SleepReportdb.database.isOpen()) {
					SleepReportdb.database.close();
					SleepReportdb.database = null;
				}
				SleepReportdb.close();										
			}
		}


		//上传ActivitySummary数据
		LocalDatabase   dbAMDB5         = new LocalDatabase(manager.context);
		// Last pass, over TB_AM_ActivitySummary; this mapping reads no MeasureTime column but adds
		// SpendMinutes and Distance.
		Cursor          cursor5         = dbAMDB5.query("TB_AM_ActivitySummary",ROW_AND_COLUMNS,"iHealthID=" + DatabaseUtils.sqlEscapeString(String.valueOf(manager.email)));         

		ArrayList<ActivitySummaryRecord> activitySummaryRecords = null;
		long lastActivitySummaryRow = 0;
		cursor5.moveToFirst();
		if (cursor5.getCount() > 0) {
			activitySummaryRecords = new ArrayList<ActivitySummaryRecord>();
			for (int i = 0; i < cursor5.getCount(); i++) {
				ActivitySummaryRecord activitySummaryRecord = new ActivitySummaryRecord();
				activitySummaryRecord.setChangeType(cursor5.getInt(cursor5.getColumnIndex("ChangeType")));	
				activitySummaryRecord.setLastChangeTime(cursor5.getLong(cursor5.getColumnIndex("LastChangeTime")));
				activitySummaryRecord.setPhoneDataId(cursor5.getString(cursor5.getColumnIndex("PhoneDataID")));	
				activitySummaryRecord.setPhoneCreateTime(cursor5.getLong(cursor5.getColumnIndex("PhoneCreateTime")));
				activitySummaryRecord.setLat(cursor5.getFloat(cursor5.getColumnIndex("Lat")));
				activitySummaryRecord.setLon(cursor5.getFloat(cursor5.getColumnIndex("Lon")));
				activitySummaryRecord.setTimeZone(cursor5.getFloat(cursor5.getColumnIndex("TimeZone")));
				activitySummaryRecord.setSpendMinutes(cursor5.getInt(cursor5.getColumnIndex("SpendMinutes")));
				activitySummaryRecord.setSteps(cursor5.getInt(cursor5.getColumnIndex("Steps")));
				// Distance is read as an int, while Calorie in the next line is read as a float.
				activitySummaryRecord.setDistance(cursor5.getInt(cursor5.getColumnIndex("Distance")));
				activitySummaryRecord.setCalorie(cursor5.getFloat(cursor5.getColumnIndex("Calorie")));
				activitySummaryRecord.setCity(cursor5.getString(cursor5.getColumnIndex("City")));
				activitySummaryRecord.setWeather(cursor5.getString(cursor5.getColumnIndex("Weather")));
				activitySummaryRecord.setComment(cursor5.getString(cursor5.getColumnIndex("Comment")));
				activitySummaryRecord.setMechineType(cursor5.getString(cursor5.getColumnIndex("MechineType")));			
				activitySummaryRecord.setMechineDeviceId(cursor5.getString(cursor5.getColumnIndex("MechineDeviceID")));
				activitySummaryRecord.setIHealthId(cursor5.getString(cursor5.getColumnIndex("iHealthID")));
				activitySummaryRecords.add(activitySummaryRecord);
				// Bound for the summary delete, kept apart from the other tables' bounds.
				lastActivitySummaryRow = Math.max(lastActivitySummaryRow, cursor5.getLong(0));
				cursor5.moveToNext();
			}
			cursor5.close();
			
			if(dbAMDB5.database!=null && dbAMDB5.database.isOpen()){
				dbAMDB5.database.close();
				dbAMDB5.database = null;
			}
			dbAMDB5.close();
		}else{
			cursor5.close();
			if(dbAMDB5.database!=null && dbAMDB5.database.isOpen()){
				dbAMDB5.database.close();
				dbAMDB5.database = null;
			}
			dbAMDB5.close();
		}
		if(activitySummaryRecords == null){	
		}
		else if(activitySummaryRecords != null && activitySummaryRecords.size() > 0){  //判断等于0的时候不上传	
			// Reset so that the result of the sleep report upload cannot lead to rows being
			// deleted here.
			isExecuteSuccess = false;
			try {
				UploadClient  updateDataClient = new UploadClient(manager.context);
				// uploadActivitySummaries sends the summaries with the same email, token and host
				// as the other four calls.
				UploadResult  retInfo = updateDataClient.uploadActivitySummaries(manager.email,manager.accessToken,activitySummaryRecords,manager.host);
				if ("100".equals(retInfo.getCode())){
					isExecuteSuccess = true;
				}else{
					isExecuteSuccess = false;
				}
			} catch (Exception e){
				e.printStackTrace();
			}	
			//数据库操作
			if(isExecuteSuccess){	
				LocalDatabase ActivitySummarydb = new LocalDatabase(manager.context);
				// This delete is the last step of run; the task keeps no state between runs apart
				// from the manager it was given.
				ActivitySummarydb.delete("TB_AM_ActivitySummary","iHealthID = " + DatabaseUtils.sqlEscapeString(String.valueOf(manager.email)) + " AND rowid <= ?", String.valueOf(lastActivitySummaryRow));
				if (ActivitySummarydb.database!=null && ActivitySummarydb.database.isOpen()) {
					ActivitySummarydb.database.close();
					ActivitySummarydb.database = null;
				}
				ActivitySummarydb.close();										
			}
		}
	}

}
