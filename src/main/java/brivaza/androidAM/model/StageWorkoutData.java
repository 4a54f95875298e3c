/*
 * A plain holder for one AM3S stage workout entry: each setter stores its value and the matching
 * getter returns it unchanged, with no checks and nothing derived.
 */
package brivaza.androidAM.model;

/**
 * One workout entry of an AM3S stage report (kind 1).
 */
public class StageWorkoutData {

	private int id;
	private String overTime;
	private int useTime;
	private int steps;
	private float distance;
	private int calorie;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/** End of the workout, "yyyy-M-d H:m". */
	public String getOverTime() {
		return overTime;
	}

	/**
	 * Any string is stored without parsing, so the format noted on getOverTime holds only if
	 * whoever fills the entry keeps to it.
	 */
	public void setOverTime(String overTime) {
		this.overTime = overTime;
	}

	public int getUseTime() {
		return useTime;
	}

	public void setUseTime(int useTime) {
		this.useTime = useTime;
	}

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public int getCalorie() {
		return calorie;
	}

	public void setCalorie(int calorie) {
		this.calorie = calorie;
	}
}
