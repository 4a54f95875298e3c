package brivaza.androidAM.sync;

/**
 * One row of TB_AM_ActivityReport: a day's activity against its plan.
 * UploadTask fills it from the table, UploadClient sends it.
 */
public final class ActivityReportRecord {

	private int changeType;
	private long lastChangeTime;
	private String phoneDataId;
	private long phoneCreateTime;
	private double lat;
	private double lon;
	private float timeZone;
	private float calorie;
	private int stepLength;
	private int steps;
	private int planSteps;
	private float planCalorie;
	private String city;
	private String weather;
	private String comment;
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
