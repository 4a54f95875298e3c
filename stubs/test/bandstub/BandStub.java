package bandstub;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import com.brivaza.lpcbt.LPCBTDevice;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for a band (AM3 or AM3S) on Robolectric's Bluetooth shadows: advertises under its name,
 * takes a phone's connection, offers the COMM and device-information services under a control's
 * UUIDs, answers device-information reads from what it keeps, hands each frame the phone writes
 * to onFrame and notifies frames back with send. What it does towards the phone (accepting the
 * connection, notifying) arrives when the main looper runs, as radio traffic would.
 */
public class BandStub {
	public final BluetoothDevice device;
	/** Every frame the phone wrote, in order. */
	public final List<byte[]> frames = Collections
			.synchronizedList(new ArrayList<byte[]>());
	private BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
	private Handler handler = new Handler(Looper.getMainLooper());
	private BluetoothGattService comm, idps;
	private BluetoothGattCharacteristic receive, transmit;
	private ScanResult advert;
	private boolean advertising;
	private BluetoothGatt gatt;
	private BluetoothGattCallback phone;

	/**
	 * uuids: the control whose UUIDs the band offers (new AM3Control(), new AM3SControl()); comm:
	 * which of its COMM alternatives. The device information starts as "1.0" for the firmware and
	 * hardware versions, the address bytes for the serial and the name for the rest.
	 */
	public BandStub(String address, String name, LPCBTDevice uuids, int comm) {
		device = adapter.getRemoteDevice(address);
		ShadowBluetoothDevice shadow = shadowOf(device);
		shadow.setName(name);
		shadow.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			public void onNewGattConnection(BluetoothGatt gatt) {
				accept(gatt);
			}
		});

		this.comm = new BluetoothGattService(UUID.fromString(uuids
				.get_COMM_SERVICE()[comm]), BluetoothGattService.SERVICE_TYPE_PRIMARY);
		receive = new BluetoothGattCharacteristic(UUID.fromString(uuids
				.get_COMM_RECEIVE()[comm]),
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		receive.addDescriptor(new BluetoothGattDescriptor(UUID.fromString(uuids
				.get_CLIENT_CHARACTERISTIC_CONFIG()),
				BluetoothGattDescriptor.PERMISSION_READ
						| BluetoothGattDescriptor.PERMISSION_WRITE));
		transmit = new BluetoothGattCharacteristic(UUID.fromString(uuids
				.get_COMM_TRANSMIT()[comm]),
				BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		this.comm.addCharacteristic(receive);
		this.comm.addCharacteristic(transmit);

		idps = new BluetoothGattService(UUID.fromString(uuids.get_BLE_IDPS()),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		addInfo(uuids.get_PROTOCOL_STRING(), name.getBytes());
		addInfo(uuids.get_ACCESSORY_NAME(), name.getBytes());
		addInfo(uuids.get_FIRMWARE_VERSION(), "1.0".getBytes());
		addInfo(uuids.get_HARDWARE_VERSION(), "1.0".getBytes());
		addInfo(uuids.get_ACCESSORY_MANUFA(), name.getBytes());
		addInfo(uuids.get_ACCESSORY_MODEL(), name.getBytes());
		byte[] serial = new byte[6];
		String[] parts = address.split(":");
		for (int i = 0; i < 6; i++) {
			serial[i] = (byte) Integer.parseInt(parts[i], 16);
		}
		addInfo(uuids.get_ACCESSORY_SERIAL(), serial);

		// flags: LE general discoverable, no BR/EDR; then the complete local name
		byte[] nameBytes = name.getBytes(StandardCharsets.UTF_8);
		byte[] record = new byte[5 + nameBytes.length];
		record[0] = 2;
		record[1] = 0x01;
		record[2] = 0x06;
		record[3] = (byte) (nameBytes.length + 1);
		record[4] = 0x09;
		System.arraycopy(nameBytes, 0, record, 5, nameBytes.length);
		advert = new ScanResult(device, ScanRecord.parseFromBytes(record), -60,
				0);
	}

	private void addInfo(String uuid, byte[] value) {
		BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(
				UUID.fromString(uuid), BluetoothGattCharacteristic.PROPERTY_READ,
				BluetoothGattCharacteristic.PERMISSION_READ);
		characteristic.setValue(value);
		idps.addCharacteristic(characteristic);
	}

	/** Sets what a read of that device-information characteristic answers. */
	public void setInfo(String uuid, byte[] value) {
		idps.getCharacteristic(UUID.fromString(uuid)).setValue(value);
	}

	/** Advertises these bytes (length, type, data records) instead; call before advertise(). */
	public void setAdvert(byte[] record) {
		advert = new ScanResult(device, ScanRecord.parseFromBytes(record), -60, 0);
	}

	/**
	 * Switches the advertising on: scans running now and later find the band, until a phone
	 * connects; it advertises again when the connection ends.
	 */
	public void advertise() {
		advertising = true;
		shadowOf(adapter.getBluetoothLeScanner()).addScanResult(advert);
		for (ScanCallback callback : shadowOf(adapter.getBluetoothLeScanner())
				.getScanCallbacks()) {
			callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, advert);
		}
	}

	// takes the result out of the scanner: the shadow keeps results for every later scan
	private void stopAdvertising() {
		Set<ScanResult> results = ReflectionHelpers.getField(
				shadowOf(adapter.getBluetoothLeScanner()), "scanResults");
		results.remove(advert);
	}

	// a phone called connectGatt: the band stands between the phone's callback and the stack
	private void accept(final BluetoothGatt gatt) {
		stopAdvertising();
		this.gatt = gatt;
		final ShadowBluetoothGatt shadow = shadowOf(gatt);
		phone = shadow.getGattCallback();
		shadow.setGattCallback(new Link());
		shadow.addDiscoverableService(comm);
		shadow.addDiscoverableService(idps);
		shadow.allowCharacteristicNotification(receive);
		handler.post(new Runnable() {
			public void run() {
				shadow.notifyConnection(device.getAddress());
			}
		});
	}

	/** The band ends the connection, as when it goes out of range. */
	public void disconnect() {
		handler.post(new Runnable() {
			public void run() {
				shadowOf(gatt).notifyDisconnection(device.getAddress());
			}
		});
	}

	/** Each frame the phone writes to the COMM transmit characteristic. Kept in frames. */
	protected void onFrame(byte[] frame) {
		frames.add(frame);
	}

	/** Notifies a frame to the phone on the COMM receive characteristic. */
	public void send(final byte[] frame) {
		handler.post(new Runnable() {
			public void run() {
				receive.setValue(frame);
				phone.onCharacteristicChanged(gatt, receive, frame);
			}
		});
	}

	// hands the stack's events on to the phone, and the COMM writes to the band
	class Link extends BluetoothGattCallback {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status,
				int newState) {
			if (newState == BluetoothProfile.STATE_DISCONNECTED && advertising) {
				shadowOf(adapter.getBluetoothLeScanner()).addScanResult(advert);
			}
			phone.onConnectionStateChange(gatt, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			phone.onServicesDiscovered(gatt, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, byte[] value,
				int status) {
			phone.onCharacteristicRead(gatt, characteristic, value, status);
		}

		// the way the stack reports a read below API 33
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			phone.onCharacteristicRead(gatt, characteristic, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt,
				BluetoothGattDescriptor descriptor, int status) {
			phone.onDescriptorWrite(gatt, descriptor, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			phone.onCharacteristicWrite(gatt, characteristic, status);
			if (characteristic == transmit) {
				onFrame(characteristic.getValue());
			}
		}
	}
}
