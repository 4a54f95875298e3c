/*
 * Holds one night's sleep summary as plain mutable fields on top of the shared SyncRecord columns.
 * UploadClient.uploadSleepReports reads each getter into a JSON row keyed by the capitalized field
 * name, so getDeepSleep() becomes "DeepSleep". Setters store values unchecked, so ranges and units
 * are whatever the caller supplies.
 */
package brivaza.androidAM.sync;

/**
 * One row of TB_AM_SleepReport: the summary of one night.
 * UploadTask fills it from the table, UploadClient sends it.
 */
public final class SleepReportRecord extends SyncRecord {

	/**
	 * The five counts and durations are sent as stored; an int never set goes out as 0 rather than
	 * being left out.
	 */
	private int awake;
	private int deepSleep;
	private int fallSleep;
	private int sleep;
	private int awakenTimes;
	private long sleepStartTime;
	private long sleepEndTime;
	/**
	 * The String fields start as null, and org.json's put with a null value removes the key, so an
	 * unset section id, city, weather or comment is missing from the uploaded row.
	 */
	private String timeSectionId;
	private String city;
	private String weather;
	private String comment;
	private int nap;
	private int mood;
	private int activity;
	/**
	 * Like the two sleep times, this long is sent without conversion, so the cloud gets whatever
	 * unit the caller stored.
	 */
	private long measureTime;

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
}
