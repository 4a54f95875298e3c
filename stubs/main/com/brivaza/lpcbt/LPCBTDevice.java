package com.brivaza.lpcbt;

/**
 * Stand-in for the LPCBT library's device description: the UUIDs of a band's services and
 * characteristics, as strings. The COMM getters give alternatives; LPCBT uses the one the band
 * offers, with receive and transmit at the same index as the service.
 */
public interface LPCBTDevice {
	String[] get_COMM_SERVICE();

	String[] get_COMM_RECEIVE();

	String[] get_COMM_TRANSMIT();

	String get_CLIENT_CHARACTERISTIC_CONFIG();

	String get_BLE_IDPS();

	String get_PROTOCOL_STRING();

	String get_ACCESSORY_NAME();

	String get_FIRMWARE_VERSION();

	String get_HARDWARE_VERSION();

	String get_ACCESSORY_MANUFA();

	String get_ACCESSORY_MODEL();

	String get_ACCESSORY_SERIAL();
}
