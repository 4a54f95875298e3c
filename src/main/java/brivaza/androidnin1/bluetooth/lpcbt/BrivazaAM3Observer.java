/*
 * Callback interface for AM3 results: each method returns void and takes one value, an int, int
 * array, boolean or String.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

public interface BrivazaAM3Observer {
	void msgUserStatus_AM3(int status);
	void msgUserId_AM3(int id);
	void msgSetUserId_AM3(boolean bl);
	void msgUserinfo_AM3(String data);
	void msgSetUserInfo_AM3(boolean bl);
	/**
	 * Alarm ids arrive together in one int array, the only array-typed callback here.
	 */
	void msgAlarmId_AM3(int[] id);
	void msgAlarmInfo_AM3(String data);
	void msgSetAlarmClock_AM3(boolean bl);
	void msgDeleteAlarmClock_AM3(boolean bl);
	void msgRemindInfo_AM3(String data);
	void msgSetRemind_AM3(boolean bl);
	void msgStateInfo_AM3(String data);
	void msgSetMode_AM3(boolean bl);
	void msgActivityData_AM3(String datas);
	void msgSleepData_AM3(String datas);
	void msgRealData_AM3(String data);
	void msgReset_AM3(boolean bl);
}
