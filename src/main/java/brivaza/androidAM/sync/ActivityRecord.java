package brivaza.androidAM.sync;

/**
 * One row of TB_AM_Activity: the steps and calories of one stretch of a day.
 * UploadTask fills it from the table, UploadClient sends it.
 */
public final class ActivityRecord extends SyncRecord {

	private float calorie;
	private int stepLength;
	private int steps;
	private int sumCalorie;
	private int sumSteps;
	private long measureTime;

	public float getCalorie() {
		return calorie;
	}

	public void setCalorie(float calorie) {
		this.calorie = calorie;
	}

	public int getStepLength() {
		return stepLength;
	}

	public void setStepLength(int stepLength) {
		this.stepLength = stepLength;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public int getSumCalorie() {
		return sumCalorie;
	}

	public void setSumCalorie(int sumCalorie) {
		this.sumCalorie = sumCalorie;
	}

	public int getSumSteps() {
		return sumSteps;
	}

	public void setSumSteps(int sumSteps) {
		this.sumSteps = sumSteps;
	}

	public long getMeasureTime() {
		return measureTime;
	}

	public void setMeasureTime(long measureTime) {
		this.measureTime = measureTime;
	}
}
