/*
 * Gives the app one random identifier that is kept in private shared preferences and reused on
 * later calls.
 */
package brivaza.androidAM.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * 获取deviceId，做全局使用的唯一id
 *
 * */
public final class DeviceIdHelper {

	private Context context;
	private String deviceId;
	private boolean loaded=false;
	
	/**
	 * 传入一个上下文
	 *
	 * */
	public DeviceIdHelper(Context context){
		this.context=context;
	}
	
	public final String getDeviceId() {
		final SharedPreferences sprefs=context.getSharedPreferences("device_id.txt", Context.MODE_PRIVATE);
		deviceId=sprefs.getString("device_id", null);
		if(deviceId==null){
			SecureRandom random=new SecureRandom();
			// A 64-bit random value written in hex has at most 16 digits, and fewer when it has
			// leading zeros.
			deviceId=new BigInteger(64, random).toString(16);
			Editor editor=sprefs.edit();
			editor.putString("device_id", deviceId);
			// commit writes synchronously, so the id is stored before it is returned.
			editor.commit();
		}
		return deviceId;
	}
}
