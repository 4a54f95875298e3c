package brivaza.androidAM.sync;

/**
 * One row of TB_AM_SleepReport: the summary of one night.
 * UploadTask fills it from the table, UploadClient sends it.
 */
public final class SleepReportRecord {

	private int changeType;
	private long lastChangeTime;
	private String phoneDataId;
	private long phoneCreateTime;
	private double lat;
	private double lon;
	private float timeZone;
	private int awake;
	private int deepSleep;
	private int fallSleep;
	private int sleep;
	private int awakenTimes;
	private long sleepStartTime;
	private long sleepEndTime;
	private String timeSectionId;
	private String city;
	private String weather;
	private String comment;
	private int nap;
	private int mood;
	private int activity;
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

	public int getAwake() {
		return awake;
	}

	public void setAwake(int awake) {
		this.awake = awake;
	}

	public int getDeepSleep() {
		return deepSleep;
	}

	public void setDeepSleep(int deepSleep) {
		this.deepSleep = deepSleep;
	}

	public int getFallSleep() {
		return fallSleep;
	}

	public void setFallSleep(int fallSleep) {
		this.fallSleep = fallSleep;
	}

	public int getSleep() {
		return sleep;
	}

	public void setSleep(int sleep) {
		this.sleep = sleep;
	}

	public int getAwakenTimes() {
		return awakenTimes;
	}

	public void setAwakenTimes(int awakenTimes) {
		this.awakenTimes = awakenTimes;
	}

	public long getSleepStartTime() {
		return sleepStartTime;
	}

	public void setSleepStartTime(long sleepStartTime) {
		this.sleepStartTime = sleepStartTime;
	}

	public long getSleepEndTime() {
		return sleepEndTime;
	}

	public void setSleepEndTime(long sleepEndTime) {
		this.sleepEndTime = sleepEndTime;
	}

	public String getTimeSectionId() {
		return timeSectionId;
	}

	public void setTimeSectionId(String timeSectionId) {
		this.timeSectionId = timeSectionId;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getWeather() {
		return weather;
	}

	public void setWeather(String weather) {
		this.weather = weather;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getNap() {
		return nap;
	}

	public void setNap(int nap) {
		this.nap = nap;
	}

	public int getMood() {
		return mood;
	}

	public void setMood(int mood) {
		this.mood = mood;
	}

	public int getActivity() {
		return activity;
	}

	public void setActivity(int activity) {
		this.activity = activity;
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
