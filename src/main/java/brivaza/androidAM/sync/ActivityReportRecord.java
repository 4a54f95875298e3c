/*
 * Holds the columns of one TB_AM_ActivityReport row that belong to this table alone. The columns
 * every table shares (ChangeType, PhoneDataID, iHealthID and the rest) come through SyncRecord.
 */
package brivaza.androidAM.sync;

/**
 * One row of TB_AM_ActivityReport: a day's activity against its plan.
 * UploadTask fills it from the table, UploadClient sends it.
 */
public final class ActivityReportRecord extends SyncRecord {

	/**
	 * Field types follow the table: the REAL columns Calorie and PlanCalorie are floats, the
	 * INTEGER columns are ints, and MeasureTime is a long.
	 */
	private float calorie;
	private int stepLength;
	private int steps;
	private int planSteps;
	private float planCalorie;
	/**
	 * City, weather and comment match TEXT columns and stay null until they are set.
	 */
	private String city;
	private String weather;
	private String comment;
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

	public int getPlanSteps() {
		return planSteps;
	}

	public void setPlanSteps(int planSteps) {
		this.planSteps = planSteps;
	}

	public float getPlanCalorie() {
		return planCalorie;
	}

	public void setPlanCalorie(float planCalorie) {
		this.planCalorie = planCalorie;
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

	public long getMeasureTime() {
		return measureTime;
	}

	public void setMeasureTime(long measureTime) {
		this.measureTime = measureTime;
	}
}
