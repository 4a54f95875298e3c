/*
 * Abstract base holding the columns common to every upload row, so UploadClient.row can serialize
 * them once for any subclass. Fields are plain mutable values with no checks and start at 0 or
 * null.
 */
package brivaza.androidAM.sync;

/**
 * The columns that every TB_AM_* row has: what changed and when, where and in which time zone it
 * was taken, the band (type, MAC) and the user it belongs to.
 */
public abstract class SyncRecord {

	private int changeType;
	private long lastChangeTime;
	private String phoneDataId;
	private long phoneCreateTime;
	/**
	 * Primitive doubles are never omitted from a row: a record whose position was never set sends
	 * 0.0 for both.
	 */
	private double lat;
	private double lon;
	/**
	 * Kept as a float, so an offset with a fraction survives; it is sent under "TimeZone".
	 */
	private float timeZone;
	private String mechineType;
	private String mechineDeviceId;
	/**
	 * Sent under the key "iHealthID", which starts lower case unlike the other keys; a null value
	 * drops the key from the row.
	 */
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
