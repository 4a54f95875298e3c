package brivaza.androidAM.ObserverComm;

/**
 * What an app implements and attaches to BTCommManager.msgSubject.
 */
public interface Observer_CommMsg {
	void msgDeviceConnect(String mac);

	void msgDeviceDisconnect(String mac);
}
