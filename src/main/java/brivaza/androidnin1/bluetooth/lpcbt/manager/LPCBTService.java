/*
 * Contract shared by LPCBT422Service and LPCBT43Service for scanning, connecting, sending and
 * disconnecting. It also holds the map of connected devices that both implementations use.
 */
package brivaza.androidnin1.bluetooth.lpcbt.manager;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import brivaza.androidnin1.bluetooth.lpcbt.CommandProtocol;

public interface LPCBTService {

	public static final int LPCBTDEVICE_FOUND = 101;
	public static final int LPCBTDEVICE_CONNECTED = 102;
	public static final int LPCBTDEVICE_DISCONNECT = 103;
	public static final int LPCBTDEVICE_SUCCESS = 104;
	public static final int LPCBTDEVICE_FAIL = 105;
	public static final int LPCBTDEVICE_IDPS = 106;


	/**
	 * One static map for all implementations, from colon-free address to Control.
	 * Service422Listener adds entries, and LPCBT43Service reads entries to route notifications and
	 * removes them on disconnect.
	 */
	public static Map mapBluetooth40DeviceConnected = new ConcurrentHashMap();
	public void scanLpcbtDevice();
	public void cancelScanTimer();
	public void scan(boolean isStartScan);

	public Context getContext();

	public void connect(BluetoothDevice device, boolean isConnectLastUsed);

	public void sendData(BluetoothDevice device, byte[] data, CommandProtocol callback);

	public void disconnect(BluetoothDevice device);

	public AccessoryInfo getiDPS();

	public void discoverService();

}
