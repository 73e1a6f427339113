package com.belrevo.lptools;

/**
 * One member of the home group as the server lists it.
 */
public class Lamp {
	private String emaily;
	private String imeiy;
	private String status;

	public String getEmaily() {
		return emaily;
	}

	public void setEmaily(String emaily) {
		this.emaily = emaily;
	}

	public String getImeiy() {
		return imeiy;
	}

	public void setImeiy(String imeiy) {
		this.imeiy = imeiy;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
