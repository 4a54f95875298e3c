/*
 * A plain holder for one AM3S stage sleep entry: each setter stores its value and the matching
 * getter returns it unchanged, with no checks and nothing derived.
 */
package brivaza.androidAM.model;

/**
 * One sleep entry of an AM3S stage report (kind 2).
 */
public class StageSleepData {

	/**
	 * A new instance holds 0 in every number and null in overTime until its setters are called.
	 */
	private int id;
	private String overTime;
	private int useTime;
	private float sleepEfficiency;
	private int isDelayFifty;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/** End of the sleep, "yyyy-M-d H:m". */
	public String getOverTime() {
		return overTime;
	}

	public void setOverTime(String overTime) {
		this.overTime = overTime;
	}

	public int getUseTime() {
		return useTime;
	}

	public void setUseTime(int useTime) {
		this.useTime = useTime;
	}

	public float getSleepEfficiency() {
		return sleepEfficiency;
	}

	public void setSleepEfficiency(float sleepEfficiency) {
		this.sleepEfficiency = sleepEfficiency;
	}

	public int getIsDelayFifty() {
		return isDelayFifty;
	}

	public void setIsDelayFifty(int isDelayFifty) {
		this.isDelayFifty = isDelayFifty;
	}
}
