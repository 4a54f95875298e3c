/*
 * Holds accessory identity details as a Parcelable. The firmware string is the one value it keeps:
 * setAcceFirm stores it, and getAcceFirm and toInfoString both return it.
 */
package brivaza.androidnin1.bluetooth.lpcbt.manager;

import android.os.Parcel;
import android.os.Parcelable;

public final class AccessoryInfo implements Parcelable {

	/**
	 * Stays null until setAcceFirm is called, so both getters return null before then.
	 */
	private String acceFirm;

	public AccessoryInfo() {
		super();
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	public final void setProtocol(String protocol){
		
	}
	
	public final void setAcceName(String acceName){
		
	}
	
	public final String getAcceFirm(){
		return acceFirm;
	}
	
	public final void setAcceFirm(String acceFirm){
		 this.acceFirm=acceFirm;
	
	}

	/**
	 * Only the firmware is kept, so that is what it tells.
	 */
	public final String toInfoString(){
		return acceFirm;
	}

	public final void setAcceHard(String acceHard){
		
	}
	
	
	public final void setAcceManu(String acceManu){
		
	}
	
	public final void setAcceMode(String acceMode){
		
	}
	
	public final void setAcceSeri(String acceSeri){
		
	}
	
	@Override
	public final void writeToParcel(Parcel dest, int flags) {
		
	}

	
}
