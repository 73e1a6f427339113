/*
 * Plain bean: email, imei and status each have a getter and setter, start as null and are kept
 * exactly as given, with no checks or conversion.
 */
package com.belrevo.lptools;

/**
 * One member of the home group as the server lists it.
 */
public class Lamp {
	private String email;
	private String imei;
	private String status;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
