/*
 * Carries one workout summary into TB_AM_ActivitySummary. LocalDatabase.insert reads each getter,
 * including the shared ones inherited from SyncRecord, into the column of the same name.
 */
package brivaza.androidAM.sync;

/**
 * One row of TB_AM_ActivitySummary: one workout the band reported.
 * UploadTask fills it from the table, UploadClient sends it.
 */
public final class ActivitySummaryRecord extends SyncRecord {

	/**
	 * This record has no MeasureTime, and neither does its table; insert writes no measure time
	 * for a summary.
	 */
	private int spendMinutes;
	private int steps;
	/**
	 * Distance is an int to match the Distance INTEGER column, whereas StageWorkoutData keeps its
	 * distance as a float.
	 */
	private int distance;
	private float calorie;
	private String city;
	private String weather;
	private String comment;

	public int getSpendMinutes() {
		return spendMinutes;
	}

	public void setSpendMinutes(int spendMinutes) {
		this.spendMinutes = spendMinutes;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public float getCalorie() {
		return calorie;
	}

	public void setCalorie(float calorie) {
		this.calorie = calorie;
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
}
