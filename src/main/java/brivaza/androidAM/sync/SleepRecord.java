package brivaza.androidAM.sync;

/**
 * One row of TB_AM_Sleep: the sleep level of one slot of a night.
 * UploadTask fills it from the table, UploadClient sends it.
 */
public final class SleepRecord extends SyncRecord {

	private int sleepLevel;
	private String timeSectionId;
	private long measureTime;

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
}
