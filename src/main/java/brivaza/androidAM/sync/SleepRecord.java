package brivaza.androidAM.sync;

/**
 * One row of TB_AM_Sleep: the sleep level of one slot of a night.
 * UploadTask fills it from the table, UploadClient sends it.
 */
public final class SleepRecord {

	private int changeType;
	private long lastChangeTime;
	private String phoneDataId;
	private long phoneCreateTime;
	private double lat;
	private double lon;
	private float timeZone;
	private int sleepLevel;
	private String timeSectionId;
	private long measureTime;
	private String mechineType;
	private String mechineDeviceId;
	private String iHealthId;

	public int getChangeType() {
		return changeType;
	}

	public void setChangeType(int changeType) {
		this.changeType = changeType;
	}

	public long getLastChangeTime() {
		return lastChangeTime;
	}

	public void setLastChangeTime(long lastChangeTime) {
		this.lastChangeTime = lastChangeTime;
	}

	public String getPhoneDataId() {
		return phoneDataId;
	}

	public void setPhoneDataId(String phoneDataId) {
		this.phoneDataId = phoneDataId;
	}

	public long getPhoneCreateTime() {
		return phoneCreateTime;
	}

	public void setPhoneCreateTime(long phoneCreateTime) {
		this.phoneCreateTime = phoneCreateTime;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLon() {
		return lon;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

	public float getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(float timeZone) {
		this.timeZone = timeZone;
	}

	public int getSleepLevel() {
		return sleepLevel;
	}

	public void setSleepLevel(int sleepLevel) {
		this.sleepLevel = sleepLevel;
	}

	public String getTimeSectionId() {
		return timeSectionId;
	}

	public void setTimeSectionId(String timeSectionId) {
		this.timeSectionId = timeSectionId;
	}

	public long getMeasureTime() {
		return measureTime;
	}

	public void setMeasureTime(long measureTime) {
		this.measureTime = measureTime;
	}

	public String getMechineType() {
		return mechineType;
	}

	public void setMechineType(String mechineType) {
		this.mechineType = mechineType;
	}

	public String getMechineDeviceId() {
		return mechineDeviceId;
	}

	public void setMechineDeviceId(String mechineDeviceId) {
		this.mechineDeviceId = mechineDeviceId;
	}

	public String getIHealthId() {
		return iHealthId;
	}

	public void setIHealthId(String iHealthId) {
		this.iHealthId = iHealthId;
	}
}
