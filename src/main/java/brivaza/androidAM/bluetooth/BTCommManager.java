/*
 * Keeps one shared manager for the low-energy Bluetooth link. init stores the Activity, creates
 * the observer subject, starts a thread that starts and binds the device service, and starts a
 * repeating scan timer. When the service connects, its callback passes the service to initComm40,
 * and only then can ScanTask start a scan. Connection changes reach observers through
 * lpcbtconnectCall, so init must have run before any such change arrives.
 */
package brivaza.androidAM.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.ServiceConnection;

import java.util.Iterator;
import java.util.Map;
import java.util.Timer;

import brivaza.androidAM.ObserverComm.Subject_CommMsg;
import brivaza.androidnin1.bluetooth.lpcbt.Control;
import brivaza.androidnin1.bluetooth.lpcbt.manager.DeviceConnectListener;
import brivaza.androidnin1.bluetooth.lpcbt.manager.LPCBTService;
import brivaza.androidnin1.bluetooth.lpcbt.manager.ServiceBridge;

/**蓝牙模块的管理类
 * */
public class BTCommManager {

    private boolean logEnabled = false;
    String TAG = "BTCommManager";
	Activity activity;
    public Subject_CommMsg msgSubject;//管理所有的Observer的subject
	public LPCBTService lpcbtManager;
	ServiceBridge	serviceBinder; 
	LPCBTService	service40; // 40设备的命令实现接口
	
	ServiceConnection serviceConnection;
	/**
	 * Only InstanceHolder calls this. Both scan flags start false, so the first timer tick may
	 * scan.
	 */
	private  BTCommManager() {
		serviceConnection = null;
		lpcbtManager= null;
		serviceBinder = null;
		isStopScan40 = false;
        isStopScan40Ex = false;
	}

    /**
     * The holder class is initialized on the first call, so the JVM creates the instance exactly
     * once.
     */
    public static BTCommManager getInstance(){
		return InstanceHolder.instance;
	}

	boolean isLogEnabled() {
		return logEnabled;
	}

    /**开启线程连接蓝牙服务，创建观察者列表，并启动扫描定时器*/
	public void init(Activity activity){
		
		// A second call replaces msgSubject, which drops the registered observers, and starts
		// another binding thread.
		this.activity = activity;
		msgSubject = new Subject_CommMsg();
		new ServiceStarter(this).start();
		buletooth_timer(); // 启动蓝牙扫描定时器

	}
	// 初始化40设备的命令接口
	public void initComm40(LPCBTService service){
		service40 = service;
	
	}

	private Timer timer;

	public void buletooth_timer(){
		
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		
		try {
			// The first scan runs after 2000 ms, then every 5000 ms. Each call replaces the
			// Timer of the call before, so one scan task runs.
			timer.schedule(new ScanTask(this), 2000, 5000); // 每5秒扫描一次
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		
	}	

	
	/**
	 * ScanTask sets isStopScan40 when it starts a scan, and isStopScan40Ex is the pause switch. A
	 * tick scans only while both are false.
	 */
	public boolean isStopScan40;
    public boolean isStopScan40Ex;

    /*开关蓝牙扫描*/
    public void stopBluetoothScan() {
		// Only later timer ticks are skipped: the timer keeps running, and a scan already started
		// is not stopped.
		isStopScan40Ex = true;
	}
	public void resumeBluetoothScan(){
		isStopScan40Ex=false;
	}
	
	public DeviceConnectListener lpcbtconnectCall = new ConnectionStateCallback(this);
	
	public Map getmap40DeviceConnected(){
		return LPCBTService.mapBluetooth40DeviceConnected;
	}
	
	public void msgErr(BluetoothDevice device) {
	}

	/*断开所有已连接的设备*/
    public void disconnectDevice(){
		Iterator entrySet = LPCBTService.mapBluetooth40DeviceConnected.entrySet().iterator();
		while(entrySet.hasNext()){
			Map.Entry entry = (Map.Entry) entrySet.next();
			// Null entries are skipped, and every other value must be a Control or the cast
			// throws.
			if(entry.getValue()!=null) {
                Control lpcbt40 = (Control) entry.getValue();
                lpcbt40.disconnect();
            }
		}
	}
	
	private static class InstanceHolder {
		static final BTCommManager	instance	= new BTCommManager();
	}

}
