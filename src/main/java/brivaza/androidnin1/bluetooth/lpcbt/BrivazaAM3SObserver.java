/*
 * Declares the callbacks an AM3s listener implements: every method returns void and takes a single
 * int, int array, boolean or String value.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

/**
 * AM3s counterpart of BrivazaAM3Observer. It adds msgRandom_AM3s, msgSetHour_AM3s and
 * msgStageReportData_AM3s, and names the mode callback msgMode_AM3s.
 */
public interface BrivazaAM3SObserver {
	void msgUserStatus_AM3s(int status);
	void msgUserId_AM3s(int id);
	void msgRandom_AM3s(boolean bl);
	void msgSetUserId_AM3s(boolean bl);
	void msgUserinfo_AM3s(String data);
	void msgSetUserInfo_AM3s(boolean bl);
	/**
	 * Alarm ids arrive together in one int array, not in one call per id, and this is the only
	 * array-typed callback in the interface.
	 */
	void msgAlarmId_AM3s(int[] id);
	void msgAlarmInfo_AM3s(String data);
	void msgSetAlarmClock_AM3s(boolean bl);
	void msgDeleteAlarmClock_AM3s(boolean bl);
	void msgRemindInfo_AM3s(String data);
	void msgSetRemind_AM3s(boolean bl);
	void msgStateInfo_AM3s(String data);
	void msgMode_AM3s(boolean bl);
	void msgSetHour_AM3s(boolean bl);
	void msgRealData_AM3s(String data);
	void msgStageReportData_AM3s(String data);
	void msgActivityData_AM3s(String data);
	void msgSleepData_AM3s(String data);
	void msgReset_AM3s(boolean bl);
}
