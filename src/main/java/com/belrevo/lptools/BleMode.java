/*
 * Plain holder with setters for name, address, type, value and signal strength; only devAddress
 * and value have getters, so the others can be written but not read back here, and rssi stays 0
 * until set.
 */
package com.belrevo.lptools;

/**
 * What Step1's Bluetooth callbacks hand to its handler: a scan hit, a state change or notified data.
 */
public class BleMode {
	private String name;
	private String devAddress;
	private String type;
	private String value;
	private int rssi;

	public void setName(String name) {
		this.name = name;
	}

	public String getDevAddress() {
		return devAddress;
	}

	public void setDevAddress(String devAddress) {
		this.devAddress = devAddress;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}
}
