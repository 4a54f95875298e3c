/*
 * Abstract base for device controls: it declares the device, disconnect, command and service
 * hooks, gives empty defaults for the identification and firmware-upgrade steps that subclasses
 * override, and holds the upgrade inputs set through setInformation and setData. Bytes2HexString
 * is a shared helper available to every subclass.
 */
package brivaza.androidnin1.bluetooth.lpcbt;

import android.bluetooth.BluetoothDevice;

import com.brivaza.lpcbt.LPCBTDevice;

import java.util.List;

import brivaza.androidAM.model.Firmware;
import brivaza.androidnin1.bluetooth.lpcbt.manager.AccessoryInfo;

public abstract class Control implements LPCBTDevice {
	 public static boolean debug = true;
	public static String TAG = "LPCBTDevice";
	/**
	 * AM3Control.readyUpdate reads this list as Byte entries.
	 */
	public List informations;
	public List upGradeDatas;
	public Firmware firmWare;
	public abstract BluetoothDevice getDevice();
	public abstract void disconnect();
	public abstract CommandProtocol getLcbtCommand();
	public void identification() {

	}

	public void queryInformation() {
		
	}
	public abstract void discoverService();
	public abstract AccessoryInfo getIDPS();
	public void setInformation(List informations) {
		this.informations = informations;
	}

	public void setData(Firmware firmware, List upGradeDatas) {
		this.upGradeDatas = upGradeDatas;
		this.firmWare = firmware;
	}

	public void queryInformation(byte[] datas) {
		
	}
	
	public void startUpdate() {
				
	}

	
	public void readyUpdate() {
		
	}	
		

	/**
	 * AM3Control declares queryData(byte[]), an overload, so this int version stays empty there.
	 */
	public void queryData(int index) {
		
	}

	
	public void upDateReturn() {
		
	}


	public void stopUpdate() {
		
	}
	
	/**
	 * Each byte becomes two uppercase hex digits, zero-padded, so {0x0A, (byte) 0xFF} gives 0AFF
	 * and an empty array gives an empty string.
	 */
	public String Bytes2HexString(byte[] b) {
		String ret = "";
		for (int i = 0; i < b.length; i++) {
			String hex = Integer.toHexString(b[i] & 0xFF);
			if (hex.length() == 1) {
				hex = '0' + hex;
			}
			ret += hex.toUpperCase();
		}
		return ret;
	}
}
