/*
 * Bean whose fields match the contact keys myemail, yname, yphone and onf; all are strings with a
 * getter and setter each, and all are null until set.
 */
package com.belrevo.lptools;

/**
 * One SOS contact as the server lists it; onf is "1" when the contact is switched on.
 */
public class Sos {
	private String myemail;
	private String yname;
	private String yphone;
	private String onf;

	public String getMyemail() {
		return myemail;
	}

	public void setMyemail(String myemail) {
		this.myemail = myemail;
	}

	public String getYname() {
		return yname;
	}

	public void setYname(String yname) {
		this.yname = yname;
	}

	public String getYphone() {
		return yphone;
	}

	public void setYphone(String yphone) {
		this.yphone = yphone;
	}

	public String getOnf() {
		return onf;
	}

	public void setOnf(String onf) {
		this.onf = onf;
	}
}
