package brivaza.androidAM.ObserverComm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The observers of the Bluetooth module: each one hears when a band connects or goes, by its MAC
 * without colons.
 */
public class Subject_CommMsg {

	private List<Observer_CommMsg> observers = new CopyOnWriteArrayList<Observer_CommMsg>();

	public void attach(Observer_CommMsg observer) {
		observers.add(observer);
	}

	public void notifyObserverDeviceConnect(String mac) {
		for (Observer_CommMsg observer : observers) {
			observer.msgDeviceConnect(mac);
		}
	}

	public void notifyObserverDeviceDisconnect(String mac) {
		for (Observer_CommMsg observer : observers) {
			observer.msgDeviceDisconnect(mac);
		}
	}
}
