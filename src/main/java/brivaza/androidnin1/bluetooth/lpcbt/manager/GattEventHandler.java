/*
 * Handles GATT events for LPCBT422Service, updating its shared fields and per-device maps keyed by
 * the MAC address with colons removed. A connection from a device whose name contains "Activity"
 * creates an AM3Control and starts service discovery. Discovery picks a UUID set, stores the
 * service, transmit characteristic and profile, and enables notification on the receive
 * characteristic. A descriptor write starts a chain of reads in which each result triggers the
 * next read, ending in onNeedIdentify. Notifications go to the registered control's command
 * protocol, or to the service's response callback if none is registered; disconnection clears the
 * maps.
 */
package brivaza.androidnin1.bluetooth.lpcbt.manager;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;

import com.samsung.android.sdk.bt.gatt.BluetoothGattCallback;
import com.samsung.android.sdk.bt.gatt.BluetoothGattCharacteristic;
import com.samsung.android.sdk.bt.gatt.BluetoothGattDescriptor;
import com.samsung.android.sdk.bt.gatt.BluetoothGattService;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import brivaza.androidnin1.bluetooth.lpcbt.AM3Control;
import brivaza.androidnin1.bluetooth.lpcbt.Control;
import brivaza.androidnin1.bluetooth.lpcbt.CommandProtocol;

/**
 * 蓝牙4.0设备事件回调
 */
final class GattEventHandler extends BluetoothGattCallback {
    private LPCBT422Service service;
    /**
     * Set by onServicesDiscovered and not cleared anywhere in this class, so after one match later
     * discoveries on this handler skip resetting connecting to false.
     */
    private boolean activityFound = false;

    GattEventHandler(LPCBT422Service service) {
        this.service = service;
    }

    public final void onConnectionStateChange(final BluetoothDevice device, int status, int newState) {
        // Connected
        if (newState == BluetoothProfile.STATE_CONNECTED) {
            // Events that arrive after ProfileServiceListener has set gatt to null are ignored.
            if (service.gatt != null) {
                // service.device is the device that onCharacteristicChanged later uses to look up
                // the registered control.
                service.device = device;
                // Only names containing "Activity" get an AM3Control and service discovery. A null
                // name gets neither.
                if (device.getName() != null && device.getName().contains("Activity")) {
                    service.control = new AM3Control(service.listener, service, device);
                    service.lpcbtDevice = service.control;
                    service.discoverService();
                }
            }
        }
        // Disconnected
        if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            if (service.gatt != null) {
                // Every map uses the address with colons removed as its key, so storing and
                // removing must use the same conversion.
                String mac = device.getAddress().replace(":", "");
                LPCBT422Service.mapBluetooth40DeviceConnected.remove(mac);
                service.profileMap.remove(mac);
                service.serviceMap.remove(mac);
                service.characteristicMap.remove(mac);
                // Clears the scan-stop flag on disconnect, as the failure path in
                // onServicesDiscovered does.
                service.commManager.isStopScan40 = false;
            }
        }
    }

    public final void onServicesDiscovered(final BluetoothDevice device, int status) {
        // Status 0 is GATT success; any other status leaves this device unconfigured and stores
        // nothing.
        if (status == 0) {
            // connecting becomes true when any service matches the fixed UUID; it selects index 1
            // of each UUID array below instead of index 0.
            for (BluetoothGattService gattService : service.gatt.getServices(device)) {
                if (device.getName().contains("Activity") && gattService.getUuid().toString().equals("636f6d2e-6a69-7561-6e2e-414d56313000")) {
                    service.connecting = true;
                    activityFound = true;
                }
            }
            if (!activityFound) {
                service.connecting = false;
            }

            // Relies on lpcbtDevice having been set on connection, which happens only for names
            // containing "Activity".
            String serviceUUID = service.lpcbtDevice.get_COMM_SERVICE()[service.connecting ? 1 : 0];
            BluetoothGattService gattService = service.gatt.getService(device, UUID.fromString(serviceUUID));
            // Without the communication service nothing is stored and the scan-stop flag is
            // cleared.
            if (gattService == null) {
                service.commManager.isStopScan40 = false;
                return;
            }
            String transmitUUID = service.lpcbtDevice.get_COMM_TRANSMIT()[service.connecting ? 1 : 0];
            BluetoothGattCharacteristic transmitCharacteristic = gattService.getCharacteristic(UUID.fromString(transmitUUID));
            String receiveUUID = service.lpcbtDevice.get_COMM_RECEIVE()[service.connecting ? 1 : 0];
            BluetoothGattCharacteristic receiveCharacteristic = gattService.getCharacteristic(UUID.fromString(receiveUUID));
            // A missing receive characteristic returns without storing anything or enabling
            // notification.
            if (receiveCharacteristic == null) {
                return;
            }

            String mac = device.getAddress().replace(":", "");
            // The three maps are filled only after both lookups, under the same colon-free key
            // that disconnection removes.
            service.profileMap.put(mac, service.lpcbtDevice);
            service.serviceMap.put(mac, gattService);
            service.characteristicMap.put(mac, transmitCharacteristic);
            // Notification on the receive characteristic is what delivers incoming data to
            // onCharacteristicChanged.
            service.enableNotification(true, receiveCharacteristic);
        }
    }

    public final void onScanResult(BluetoothDevice device, int rssi, byte[] scanRecord) {
        // The null check must come before contains(). Only non-broadcast scans from names
        // containing "Activity", the bands that get a control on connection, are passed on.
        if (!service.checkIfBroadcastMode(scanRecord) && device.getName() != null && device.getName().contains("Activity")) {
            service.scannedDevices.add(device);
        }
    }

    public final void onCharacteristicChanged(BluetoothGattCharacteristic characteristic) {
        // The lookup uses service.device, the device from the last connected event, not a device
        // taken from the characteristic.
        Control control = (Control) LPCBT422Service.mapBluetooth40DeviceConnected.get(service.device.getAddress().replace(":", ""));
        // Until a control is registered in the connected map, raw values go to the service-wide
        // responseCallback.
        if (control == null) {
            service.responseCallback.processReceived(characteristic.getValue());
        } else {
            CommandProtocol commandProtocol = control.getLcbtCommand();
            commandProtocol.processReceived(characteristic.getValue());
        }
    }

    /**
     * Each matching UUID stores the text in a static field of LPCBT422Service, copies it into
     * accessoryInfo and then calls the next step. The serial number goes through bytesToHex
     * instead of UTF-8 decoding and ends by asking the listener to identify.
     */
    public final void onCharacteristicRead(BluetoothGattCharacteristic characteristic, int status) {
        // The status argument is not examined; the received value is stored and the next read is
        // started whatever the status.
        UUID uuid = characteristic.getUuid();
        if (uuid.equals(UUID.fromString(service.lpcbtDevice.get_PROTOCOL_STRING()))) {
            try {
                // UTF-8 is a charset every Java platform must support, so this catch is not
                // expected to run; if it did, the previous static value would be copied into
                // accessoryInfo.
                LPCBT422Service.protocol = new String(characteristic.getValue(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            service.accessoryInfo.setProtocol(LPCBT422Service.protocol);
            service.readAccessoryName(service.device);
        }
        if (uuid.equals(UUID.fromString(service.lpcbtDevice.get_ACCESSORY_NAME()))) {
            try {
                LPCBT422Service.acceName = new String(characteristic.getValue(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            service.accessoryInfo.setAcceName(LPCBT422Service.acceName);
            service.readFirmwareVersion(service.device);
        }
        if (uuid.equals(UUID.fromString(service.lpcbtDevice.get_FIRMWARE_VERSION()))) {
            try {
                LPCBT422Service.acceFirm = new String(characteristic.getValue(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            service.accessoryInfo.setAcceFirm(LPCBT422Service.acceFirm);
            service.readHardwareVersion(service.device);
        }
        if (uuid.equals(UUID.fromString(service.lpcbtDevice.get_HARDWARE_VERSION()))) {
            try {
                LPCBT422Service.acceHard = new String(characteristic.getValue(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            service.accessoryInfo.setAcceHard(LPCBT422Service.acceHard);
            service.readAccessoryManufacturer(service.device);
        }
        if (uuid.equals(UUID.fromString(service.lpcbtDevice.get_ACCESSORY_MANUFA()))) {
            try {
                LPCBT422Service.acceManu = new String(characteristic.getValue(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            service.accessoryInfo.setAcceManu(LPCBT422Service.acceManu);
            service.readAccessoryModel(service.device);
        }
        if (uuid.equals(UUID.fromString(service.lpcbtDevice.get_ACCESSORY_MODEL()))) {
            try {
                LPCBT422Service.acceMode = new String(characteristic.getValue(), "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            service.accessoryInfo.setAcceMode(LPCBT422Service.acceMode);
            service.readAccessorySerial(service.device);
        }
        if (uuid.equals(UUID.fromString(service.lpcbtDevice.get_ACCESSORY_SERIAL()))) {
            // The serial is hex-encoded rather than decoded as text; it is the last read, so
            // identification is requested next.
            LPCBT422Service.acceSeri = service.bytesToHex(characteristic.getValue());
            service.accessoryInfo.setAcceSeri(LPCBT422Service.acceSeri);
            service.listener.onNeedIdentify();
        }
    }

    public final void onDescriptorRead(BluetoothGattDescriptor descriptor, int status) {
        // A descriptor read re-enables notification on its characteristic, the same call that
        // discovery makes.
        BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
        service.enableNotification(true, characteristic);
    }

    public final void onDescriptorWrite(BluetoothGattDescriptor descriptor, int status) {
        // A completed descriptor write starts the accessory-info read chain with the protocol
        // string; status is not checked.
        service.readProtocolString();
    }
}
